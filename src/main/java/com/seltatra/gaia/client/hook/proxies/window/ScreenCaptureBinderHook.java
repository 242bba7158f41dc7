/*
 * Proxy factory for the window manager binder that registers NamedHook entries for addAppToken and
 * setScreenCaptureDisabled; the ProxyTarget annotation names WindowMethodHooks as the class tied
 * to these hooks.
 */
package com.seltatra.gaia.client.hook.proxies.window;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyTarget;

@ProxyTarget(value = WindowMethodHooks.class)
public class ScreenCaptureBinderHook extends AnnotatedProxyFactory<IInterface> {

    public ScreenCaptureBinderHook(IInterface base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        addHook(new NamedHook("addAppToken"));
        addHook(new NamedHook("setScreenCaptureDisabled"));
    }
}
