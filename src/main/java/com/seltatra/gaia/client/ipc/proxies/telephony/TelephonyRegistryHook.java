/*
 * Wraps the telephony registry binder so that its six listen and subscription-listener calls go
 * through HostIdentityHook. The constructor gives BinderHook the service name and the converter
 * from a raw binder to the interface. createHookHandler then builds a proxy factory around the
 * real interface, and its installHooks registers one hook for each method name.
 */
package com.seltatra.gaia.client.ipc.proxies.telephony;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.ITelephonyRegistryN;

/**
 * Hooks the "telephony.registry" service: a guest listens to the phone state as the host package.
 */
public class TelephonyRegistryHook extends BinderHook {

    public TelephonyRegistryHook() {
        // The registry is named by its literal service string, since no Context constant is used
        // for it here.
        super("telephony.registry", ITelephonyRegistryN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new HostIdentityHook("listen"));
                addHook(new HostIdentityHook("listenForSubscriber"));
                addHook(new HostIdentityHook("listenWithEventList"));
                addHook(new HostIdentityHook("addOnSubscriptionsChangedListener"));
                addHook(new HostIdentityHook("addOnOpportunisticSubscriptionsChangedListener"));
                addHook(new HostIdentityHook("removeOnSubscriptionsChangedListener"));
            }
        };
    }
}
