/*
 * Keeps the app's screen that was last resumed and not yet paused, and logs each resume and pause.
 */
package com.seltatra.watcher;

import android.app.Activity;
import android.content.Context;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Follows which of the app's screens is in front.
 */
public class ActivityWatcher {
    private static final String TAG = GaiaConstants.getClassTag(ActivityWatcher.class);
    private static ActivityWatcher instance;

    private Activity resumed;

    /**
     * The context is not used; the single instance is made on the first call, under the class
     * lock.
     */
    public static synchronized ActivityWatcher get(Context context) {
        if (instance == null) {
            instance = new ActivityWatcher();
        }
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        resumed = activity;
        Logger.debug(TAG, "resumed ", activity.getClass().getSimpleName());
    }

    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused screen is the one kept, so a late pause of an older screen
        // keeps a newer one.
        if (resumed == activity) {
            resumed = null;
        }
        Logger.debug(TAG, "paused ", activity.getClass().getSimpleName());
    }
}
