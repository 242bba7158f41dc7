package com.seltatra.gaia.client.ipc.proxies.captioning;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;

/**
 * Holds the slot of the "captioning" service. The platform publishes no binder under that name
 * (captioning settings are read through the settings provider, which the settings provider proxy
 * covers), so BinderHook finds none and installs nothing.
 */
public class CaptioningHook extends BinderHook {

    public CaptioningHook() {
        super(Context.CAPTIONING_SERVICE, (NakedStaticMethod<IInterface>) null);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new ProxyFactory<>(base);
    }
}
