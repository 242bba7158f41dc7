/*
 * Gives BinderHook the connectivity service name and stub converter; the factory from
 * createHookHandler registers one HostIdentityHook per listed method. The names cover network
 * requests and listens in callback and pending-intent form, and queries for capabilities, link
 * properties and network info, including the per-uid and redacted per-package ones. Route
 * requests, tethering start and stop, callback registration, network offers and bandwidth updates
 * are covered too.
 */
package com.seltatra.gaia.client.ipc.proxies.connectivity;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.net.IConnectivityManagerN;

/**
 * Hooks the "connectivity" service: a guest's network requests and queries carry the host package.
 */
public class ConnectivityHook extends BinderHook {

    public ConnectivityHook() {
        super(Context.CONNECTIVITY_SERVICE, IConnectivityManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Request and listen each appear with their pending variant, which takes a
                // PendingIntent instead of a callback and is a separate method, so both need an
                // entry.
                addHook(new HostIdentityHook("requestNetwork"));
                addHook(new HostIdentityHook("pendingRequestForNetwork"));
                addHook(new HostIdentityHook("listenForNetwork"));
                addHook(new HostIdentityHook("pendingListenForNetwork"));
                addHook(new HostIdentityHook("getNetworkCapabilities"));
                addHook(new HostIdentityHook("getDefaultNetworkCapabilitiesForUser"));
                addHook(new HostIdentityHook("getActiveNetworkInfo"));
                addHook(new HostIdentityHook("getActiveNetworkForUid"));
                addHook(new HostIdentityHook("getNetworkInfoForUid"));
                addHook(new HostIdentityHook("requestRouteToHostAddress"));
                addHook(new HostIdentityHook("startTethering"));
                addHook(new HostIdentityHook("stopTethering"));
                addHook(new HostIdentityHook("registerNetworkCallback"));
                addHook(new HostIdentityHook("getLinkProperties"));
                addHook(new HostIdentityHook("getRedactedLinkPropertiesForPackage"));
                addHook(new HostIdentityHook("getRedactedNetworkCapabilitiesForPackage"));
                addHook(new HostIdentityHook("offerNetwork"));
                addHook(new HostIdentityHook("requestBandwidthUpdate"));
            }
        };
    }
}
