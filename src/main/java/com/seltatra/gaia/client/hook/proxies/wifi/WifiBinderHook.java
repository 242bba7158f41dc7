package com.seltatra.gaia.client.hook.proxies.wifi;

import android.os.IInterface;
import android.os.WorkSource;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;

import java.lang.reflect.Method;

/**
 * Hooks of the "wifi" service: a guest's wifi calls are sent on as the host's, and a wifi lock is
 * taken for the host itself, as only the system may charge another uid's work source.
 */
public class WifiBinderHook extends AnnotatedProxyFactory<IInterface> {

    public WifiBinderHook(IInterface base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        for (String name : new String[]{"getConnectionInfo", "getScanResults", "startScan",
                "getConfiguredNetworks", "getPrivilegedConfiguredNetworks", "setWifiEnabled",
                "getDhcpInfo", "addOrUpdateNetwork", "removeNetwork", "enableNetwork", "disableNetwork",
                "disconnect", "reconnect", "reassociate", "acquireMulticastLock", "startLocalOnlyHotspot",
                "getWifiApEnabledState", "isScanAlwaysAvailable"}) {
            addHook(new HostIdentityHook(name));
        }
        addHook(new WorkSourceHook("acquireWifiLock"));
        addHook(new WorkSourceHook("updateWifiLockWorkSource"));
    }

    static class WorkSourceHook extends HostIdentityHook {
        WorkSourceHook(String methodName) {
            super(methodName);
        }

        @Override
        public boolean shouldProxy(Object receiver, Method method, Object... args) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof WorkSource) {
                    args[i] = null;
                }
            }
            return super.shouldProxy(receiver, method, args);
        }
    }
}
