package com.seltatra.gaia.helper.compat;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Method;

/**
 * Calls of the system's activity manager whose home moved between releases.
 */
public class ActivityManagerCompat {
    private static final String TAG = GaiaConstants.getClassTag(ActivityManagerCompat.class);

    /** finishActivity's last argument: finish the activity alone, not its task. */
    private static final int DONT_FINISH_TASK_WITH_ACTIVITY = 0;

    /**
     * Finishes the activity of the token with the result. From S it is ActivityClient's call, on
     * Q and R the activity task manager's, before that the activity manager's. False when the
     * system refused or the call failed.
     */
    public static boolean finishActivity(IBinder token, int resultCode, Intent data) {
        try {
            Object target;
            if (Build.VERSION.SDK_INT >= 31) {
                target = Class.forName("android.app.ActivityClient").getMethod("getInstance").invoke(null);
            } else if (Build.VERSION.SDK_INT >= 29) {
                target = Class.forName("android.app.ActivityTaskManager").getMethod("getService").invoke(null);
            } else if (Build.VERSION.SDK_INT >= 26) {
                target = Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
            } else {
                target = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
            }
            Method finish = target.getClass().getMethod("finishActivity",
                    IBinder.class, int.class, Intent.class, int.class);
            return (Boolean) finish.invoke(target, token, resultCode, data, DONT_FINISH_TASK_WITH_ACTIVITY);
        } catch (Throwable e) {
            Logger.error(TAG, "finishActivity failed", e);
            return false;
        }
    }
}
