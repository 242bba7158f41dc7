/*
 * Hooks the package manager in two places: createInterface takes the proxy the ActivityThread
 * caches in sPackageManager, and onInterfaceReady writes the hooked interface back there.
 * createHandlers gives each call named in FIXED_CALLS its own ReflectHandler.
 */
package com.seltatra.gaia.binderhook.hooks;

import android.os.IInterface;

import com.seltatra.gaia.binderhook.MethodHandler;
import com.seltatra.gaia.binderhook.ReflectHandler;
import com.seltatra.gaia.binderhook.ServiceHook;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

import java.util.ArrayList;
import java.util.List;

/**
 * Hooks the "package" service and the package manager the ActivityThread keeps, so that the calls
 * naming the calling package get their arguments fixed before they reach the system.
 */
public class PackageManagerHook extends ServiceHook {

    /**
     * Adding a method name here is enough to give that call a handler; a repeated name adds a
     * second handler.
     */
    private static final String[] FIXED_CALLS = {"getPackageInfo", "getApplicationInfo",
            "getInstallerPackageName", "getPackageUid", "getPackageGids", "checkPermission",
            "getComponentEnabledSetting", "setComponentEnabledSetting", "getApplicationEnabledSetting",
            "setApplicationEnabledSetting", "getInstallSourceInfo"};

    @Override
    protected String getServiceName() {
        return "package";
    }

    @Override
    protected IInterface createInterface() {
        // This is a static, process-wide cache, so every later lookup through the ActivityThread
        // shares it.
        return ActivityThreadN.G.sPackageManager.get();
    }

    @Override
    protected void onInterfaceReady(IInterface hooked) {
        // Without this write-back, code that reads the cached proxy would skip the hook and reach
        // the system directly.
        ActivityThreadN.G.sPackageManager.set(hooked);
    }

    @Override
    protected List<MethodHandler> createHandlers() {
        List<MethodHandler> handlers = new ArrayList<>();
        for (String name : FIXED_CALLS) {
            handlers.add(new ReflectHandler(name));
        }
        return handlers;
    }
}
