/*
 * Forwards service lifecycle events (create, bind, unbind, start arguments and stop) to an
 * application thread binder by invoking the matching schedule method through reflective mirrors.
 * Each method logs its arguments at debug level, then picks the mirror signature by API level or
 * by whether a newer mirror resolved. The class holds no state, and no call order is enforced
 * here.
 */
package com.seltatra.gaia.helper.compat;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.IApplicationThreadN;
import com.seltatra.gaia.naked.victims.android.app.ServiceStartArgsN;
import com.seltatra.gaia.naked.victims.android.content.res.CompatibilityInfoN;

import java.util.ArrayList;
import java.util.List;

public class ServiceScheduler {

    private static final String logTag = GaiaConstants.getClassTag(ServiceScheduler.class);

    public static void createService(IInterface app, IBinder token,
                                     ServiceInfo serviceInfo, int processState) {
        Logger.debug(logTag, "scheduleCreateService: thread=%s, token=%s, " +
                "info=%s, processState=%s", app, token, serviceInfo, processState);

        // From API 19, the process state is passed along with the default compatibility info. API
        // 15 to 18 take the compatibility info without a process state. Below 15 only the token
        // and service info are sent, so processState is dropped.
        if (Build.VERSION.SDK_INT >= 19) {
            IApplicationThreadN.K19.scheduleCreateService.call(app, token,
                    serviceInfo, CompatibilityInfoN.G.DEFAULT_COMPATIBILITY_INFO.get(),
                    processState);
        } else if (Build.VERSION.SDK_INT >= 15) {
            IApplicationThreadN.I15_J18.scheduleCreateService.call(app, token,
                    serviceInfo, CompatibilityInfoN.G.DEFAULT_COMPATIBILITY_INFO.get());
        } else {
            IApplicationThreadN._I14.scheduleCreateService.call(app, token, serviceInfo);
        }
    }

    public static void bindService(IInterface app, IBinder token,
                                   Intent intent, boolean rebind, int processState) {
        Logger.debug(logTag,
                "scheduleBindService: thread=%s, token=%s, intent=%s, rebind=%s, processState=%s",
                app, token, intent, rebind, processState);

        // Below API 19 the signature has no process state, so it is dropped; where the platform's
        // signature ends in a long, 0 is passed for it.
        if (IApplicationThreadN.U34.scheduleBindService != null) {
            // This branch is chosen by whether the newest mirror resolved, not by SDK_INT, so it
            // wins on any platform where that signature exists.
            IApplicationThreadN.U34.scheduleBindService.call(app, token, intent, rebind, processState, 0L);
        } else if (Build.VERSION.SDK_INT >= 19) {
            IApplicationThreadN.K19.scheduleBindService.call(app, token, intent, rebind, processState);
        } else {
            IApplicationThreadN._J18.scheduleBindService.call(app, token, intent, rebind);
        }
    }

    public static void unbindService(IInterface app, IBinder token, Intent intent) {
        Logger.debug(logTag,
                "scheduleUnbindService: thread=%s, token=%s, intent=%s",
                app, token, intent);

        // Unbind, like stop below, uses a single generic signature on every API level.
        IApplicationThreadN.G.scheduleUnbindService.call(app, token, intent);
    }

    public static void sendServiceArgs(IInterface app, IBinder token,
                                       boolean taskRemoved, int startId, int flags, Intent args) {

        Logger.debug(logTag,
                "scheduleServiceArgs: thread=%s, token=%s, taskRemoved=%s, startId=%s, " +
                        "flags=%s, args=%s",
                app, token, taskRemoved, startId, flags, args);

        // From API 26, start arguments travel as a ParceledListSlice of ServiceStartArgs. A single
        // element wraps taskRemoved, startId, flags and args; for example, startId 3 yields a
        // one-item slice carrying startId 3.
        if (Build.VERSION.SDK_INT >= 26) {
            List<Object> l = new ArrayList<Object>(1);
            l.add(ServiceStartArgsN.G.ctor.newInstance(taskRemoved, startId, flags, args));
            Object list = ParceledListCompat.createParceledList(l);
            IApplicationThreadN.O26.scheduleServiceArgs.call(app, token, list);
        } else if (Build.VERSION.SDK_INT >= 15) {
            IApplicationThreadN.I15_N25.scheduleServiceArgs.call(app, token,
                    taskRemoved, startId, flags, args);
        } else {
            IApplicationThreadN._I14.scheduleServiceArgs.call(app, token, startId, flags, args);
        }
    }

    public static void stopService(IInterface app, IBinder token) {
        Logger.debug(logTag, "scheduleStopService: thread=%s, token=%s", app, token);

        IApplicationThreadN.G.scheduleStopService.call(app, token);
    }
}
