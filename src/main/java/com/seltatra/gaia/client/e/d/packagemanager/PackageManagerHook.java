/*
 * Wraps the package manager so calls go through a proxy. A PackageManagerProxy is built around the
 * package manager held in ActivityThreadN.G.sPackageManager. inject puts that proxy into the field
 * and registers a BinderHook under the name "package", whose handler is a ProxyFactory carrying
 * the same hooks. needsRehook reports when the field no longer holds the proxy.
 */
package com.seltatra.gaia.client.e.d.packagemanager;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

public class PackageManagerHook implements Hook {
    /**
     * Reads the static field when the hook object is created, so the proxy wraps whatever that
     * field holds at that moment.
     */
    private PackageManagerProxy hook = new PackageManagerProxy(ActivityThreadN.G.sPackageManager.get());

    @Override
    public boolean needsRehook() {
        // Compares references, so any other object placed in the field since inject, or a field
        // not yet set, asks for another inject.
        return hook.getProxy() != ActivityThreadN.G.sPackageManager.get();
    }

    @Override
    public void inject() {
        IInterface proxyInterface = hook.getProxy();
        // Swap the cached package manager for the proxy
        ActivityThreadN.G.sPackageManager.set(proxyInterface);
        // This second factory wraps the same base object and shares the proxy's hooks, so calls
        // reached through the binder path are handled like calls through the cached field.
        final ProxyFactory<IInterface> proxy = new ProxyFactory<>(hook.getBaseObject());
        proxy.addHooks(hook);
        new BinderHook("package", hook.getBaseObject()) {
            @Override
            protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
                return proxy;
            }
        }.inject();
    }
}
