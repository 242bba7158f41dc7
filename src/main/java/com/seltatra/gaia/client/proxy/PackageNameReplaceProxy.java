/*
 * A provider proxy handler that, before a call goes on, swaps a guest package name in the first
 * argument for the host package name. This happens only when GuestAppManager reports that package
 * as installed, and it rewrites the args array in place.
 */
package com.seltatra.gaia.client.proxy;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Method;

public class PackageNameReplaceProxy extends ProxyHandler {

    private static final String TAG = GaiaConstants.getClassTag(PackageNameReplaceProxy.class);

    public PackageNameReplaceProxy(Object base, String name) {
        super(base, name);
    }

    @Override
    protected void processArgs(Method method, Object... args) {
        Logger.d(TAG, "processArgs replace guest pkg with host pkg  args:", (Object) args);
        // Null args, empty args, or a first argument that is not a String are left untouched.
        if (args != null && args.length > 0 && (args[0] instanceof String)) {
            String pkg = (String) args[0];
            // Package names that are not installed as guest apps are passed on unchanged.
            if (GuestAppManager.getInstance().isAppInstalled(pkg)) {
                args[0] = ClientContext.get().getHostPackageName();
            }
        }
    }
}
