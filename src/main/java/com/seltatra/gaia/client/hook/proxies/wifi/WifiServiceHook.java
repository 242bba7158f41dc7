/*
 * Hooks the Wi-Fi service binder by name, converting it with the IWifiManagerN stub converter.
 * Each current binder is wrapped in a WifiBinderHook, so the behaviour of each method is decided
 * there.
 */
package com.seltatra.gaia.client.hook.proxies.wifi;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.net.wifi.IWifiManagerN;

public class WifiServiceHook extends BinderHook {
    public WifiServiceHook() {
        super(Context.WIFI_SERVICE, IWifiManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory createHookHandler(IInterface currentBinder) {
        return createBinderHook(currentBinder);
    }

    protected AnnotatedProxyFactory<IInterface> createBinderHook(IInterface currentBinder) {
        return new WifiBinderHook(currentBinder);
    }
}
