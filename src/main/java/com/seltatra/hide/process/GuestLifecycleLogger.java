/*
 * Writes one debug log line for each lifecycle event the engine reports for a guest's application
 * and activities, passing the event's name and the Application, Activity or Intent involved. No
 * state is kept beyond the shared tag, and no event is acted on, so the log is the only effect of
 * this listener. The engine decides when and in what order these methods run; nothing here depends
 * on that order.
 */
package com.seltatra.hide.process;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.listener.ActivityLifecycleListener;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Logs the guest app and activity events the engine reports in a guest process.
 */
public class GuestLifecycleLogger implements ActivityLifecycleListener {

    /**
     * The tag comes from the engine's helper for this class, so every line written here is grouped
     * under one tag in the log.
     */
    private static final String TAG = GaiaConstants.getClassTag(GuestLifecycleLogger.class);

    @Override
    public void onActivityCreate(Activity activity) {
        Logger.debug(TAG, "onActivityCreate", activity);
    }

    @Override
    public void onAppCreate(Application application) {
        Logger.debug(TAG, "onAppCreate", application);
    }

    @Override
    public void onIntent(Intent intent) {
        // Only the intent itself is logged; nothing here records which guest or activity receives
        // it.
        Logger.debug(TAG, "onIntent", intent);
    }

    @Override
    public void onActivityStart(Activity activity) {
        Logger.debug(TAG, "onActivityStart", activity);
    }

    @Override
    public void onAppAttach(Application application) {
        Logger.debug(TAG, "onAppAttach", application);
    }

    @Override
    public void onActivityResume(Activity activity) {
        Logger.debug(TAG, "onActivityResume", activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        Logger.debug(TAG, "onActivityPause", activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        Logger.debug(TAG, "onActivityStop", activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        Logger.debug(TAG, "onActivityDestroy", activity);
    }

    @Override
    public void onActivitySaveState(Activity activity) {
        Logger.debug(TAG, "onActivitySaveState", activity);
    }

    @Override
    public void onActivityRestart(Activity activity) {
        Logger.debug(TAG, "onActivityRestart", activity);
    }
}
