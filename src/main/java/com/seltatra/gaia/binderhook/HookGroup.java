/*
 * Collects the hooks this client needs and installs them in order. Nothing is added when the
 * client context needs no hooks; otherwise the package manager hook, plus the system health
 * service from Android N on.
 */
package com.seltatra.gaia.binderhook;

import android.os.Build;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.binderhook.hooks.PackageManagerHook;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.client.systemhealth.SystemHealthService;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HookGroup implements Hook {
    private static final String TAG = GaiaConstants.getClassTag(HookGroup.class);
    private List<Hook> hooks = new ArrayList<Hook>();

    public HookGroup() {
        if (ClientContext.get().needsHooks()) {
            hooks.add(new PackageManagerHook());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hooks.add(new SystemHealthService());
            }
        }
    }

    @Override
    public void install() {
        for (Hook hook : hooks) {
            try {
                hook.install();
            } catch (Throwable throwable) {
                Logger.error(TAG, "hook failed ", throwable);
                BugReporterProxy.getInstance().reportCrash(throwable, "unknown", "unknown", "HOOK_FAILED", null);
            }
        }

    }
}
