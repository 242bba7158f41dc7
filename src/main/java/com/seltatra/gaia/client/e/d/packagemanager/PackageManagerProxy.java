package com.seltatra.gaia.client.e.d.packagemanager;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.ProxyFactory;

/**
 * Proxy of the system's IPackageManager that the ActivityThread keeps. It has no hooks of its own:
 * a call goes to the system's package manager unless a hook is added for its name.
 */
public class PackageManagerProxy extends ProxyFactory<IInterface> {

    public PackageManagerProxy(Object packageManager) {
        super((IInterface) packageManager);
    }
}
