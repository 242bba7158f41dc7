package com.seltatra.gaia.client.ipc.proxies.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ConstantResultHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.os.INetworkManagementServiceN;

/**
 * Hooks the "network_management" service. A guest's own network policy (StrictMode's cleartext
 * policy for example) is set per uid, which only the system may do; those calls are dropped.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkManagementHook extends BinderHook {

    public NetworkManagementHook() {
        super("network_management", INetworkManagementServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new ConstantResultHook("setUidCleartextNetworkPolicy", null));
                addHook(new ConstantResultHook("setUidMeteredNetworkBlacklist", null));
                addHook(new ConstantResultHook("setUidMeteredNetworkWhitelist", null));
                addHook(new ConstantResultHook("setUidMeteredNetworkDenylist", null));
                addHook(new ConstantResultHook("setUidMeteredNetworkAllowlist", null));
            }
        };
    }
}
