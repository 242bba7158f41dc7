package com.seltatra.gaia.client.proxy;

import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;

import java.lang.reflect.Method;

/**
 * Handler of the "settings" provider: the system settings provider checks the calling package
 * against the caller's uid, so the guest package is sent as the host's.
 */
public class SettingsProxy extends ProxyHandler {

    public SettingsProxy(Object base, String name) {
        super(base, name);
    }

    @Override
    protected void processArgs(Method method, Object... args) {
        HostIdentityHook.replaceIdentity(args);
    }
}
