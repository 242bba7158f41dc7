/*
 * Binds to the "mount" binder service through the IStorageManagerN stub and wraps the service
 * interface in an AnnotatedProxyFactory. Its installHooks adds a HostIdentityHook by name for the
 * volume list, for mkdirs and for the cache quota, cache size and allocation calls. So a guest's
 * storage queries and requests carry the host package.
 */
package com.seltatra.gaia.client.ipc.proxies.mount;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.os.storage.IStorageManagerN;

/**
 * Hooks the "mount" service: storage volumes and directories a guest asks for are those of the host.
 */
public class MountServiceHook extends BinderHook {

    public MountServiceHook() {
        super("mount", IStorageManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface passed in as base; the hooks are added when installHooks
        // runs.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Volume listing, directory creation and the four cache and allocation calls each
                // get one hook.
                addHook(new HostIdentityHook("getVolumeList"));
                addHook(new HostIdentityHook("mkdirs"));
                addHook(new HostIdentityHook("getCacheQuotaBytes"));
                addHook(new HostIdentityHook("getCacheSizeBytes"));
                addHook(new HostIdentityHook("getAllocatableBytes"));
                addHook(new HostIdentityHook("allocateBytes"));
            }
        };
    }
}
