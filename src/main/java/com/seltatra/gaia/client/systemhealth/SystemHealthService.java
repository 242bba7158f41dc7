/*
 * Hooks the battery stats interface held inside the SystemHealthManager instance. createInterface
 * reads it from the manager's mBatteryStats field, and onInterfaceReady stores the hooked version
 * back into that same field. Handlers are built only in an app process, where takeUidSnapshot and
 * takeUidSnapshots return null without calling through. In any other process the handler list is
 * empty.
 */
package com.seltatra.gaia.client.systemhealth;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.health.SystemHealthManager;
import android.support.annotation.RequiresApi;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.binderhook.MethodHandler;
import com.seltatra.gaia.binderhook.ServiceHook;
import com.seltatra.gaia.naked.victims.android.os.SystemHealthManagerN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(Build.VERSION_CODES.N)
public class SystemHealthService extends ServiceHook {

    private static final String TAG = GaiaConstants.getClassTag(SystemHealthService.class);

    @Override
    protected IInterface createInterface() {
        SystemHealthManager healthInstance = (SystemHealthManager) ClientContext.get().getContext()
                .getSystemService(Context.SYSTEM_HEALTH_SERVICE);
        // Returns whatever the field holds at call time; once onInterfaceReady has run, this would
        // give back the hooked interface instead of the original.
        return SystemHealthManagerN.G.mBatteryStats.get(healthInstance);
    }

    @Override
    protected void onInterfaceReady(IInterface hooked) {
        SystemHealthManager healthInstance = (SystemHealthManager) ClientContext.get().getContext()
                .getSystemService(Context.SYSTEM_HEALTH_SERVICE);
        SystemHealthManagerN.G.mBatteryStats.set(healthInstance, hooked);
    }

    @Override
    protected List<MethodHandler> createHandlers() {
        List<MethodHandler> handlers = new ArrayList<>();

        if (ClientContext.get().isAppProcess()) {
            handlers.add(new MethodHandler() {
                @Override
                public Object invoke(Object who, Method method, Object[] args) {
                    // The caller gets null in place of a real per-uid health snapshot.
                    return null;
                }

                @Override
                public String getName() {
                    return "takeUidSnapshot";
                }
            });
            handlers.add(new MethodHandler() {
                @Override
                public Object invoke(Object who, Method method, Object[] args) {
                    return null;
                }

                @Override
                public String getName() {
                    return "takeUidSnapshots";
                }
            });
        }

        return handlers;
    }

    @Override
    protected String getServiceName() {
        // The same constant is used to look up the manager in both createInterface and
        // onInterfaceReady.
        return Context.SYSTEM_HEALTH_SERVICE;
    }

}
