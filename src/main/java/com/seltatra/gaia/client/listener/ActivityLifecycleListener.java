/*
 * Callbacks for application attach and create, for each activity lifecycle step and saved state,
 * and for an incoming Intent. The order in which they fire is left to whoever calls them. EMPTY is
 * a ready-made implementation in which every callback does nothing.
 */
package com.seltatra.gaia.client.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface ActivityLifecycleListener {

    void onActivityCreate(Activity activity);

    void onAppCreate(Application application);

    void onIntent(Intent intent);

    void onActivityStart(Activity activity);

    void onAppAttach(Application application);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivitySaveState(Activity activity);

    void onActivityRestart(Activity activity);

    /**
     * A shared, stateless no-op instance in which all eleven callbacks have empty bodies. It fits
     * wherever a listener is required but no reaction is wanted.
     */
    public static final ActivityLifecycleListener EMPTY = new ActivityLifecycleListener() {
        @Override
        public void onActivityCreate(Activity activity) {

        }

        @Override
        public void onAppCreate(Application application) {

        }

        @Override
        public void onIntent(Intent intent) {

        }

        @Override
        public void onActivityStart(Activity activity) {

        }

        @Override
        public void onAppAttach(Application application) {

        }

        @Override
        public void onActivityResume(Activity activity) {

        }


        @Override
        public void onActivityPause(Activity activity) {

        }



        @Override
        public void onActivityStop(Activity activity) {

        }

        @Override
        public void onActivityDestroy(Activity activity) {

        }

        @Override
        public void onActivitySaveState(Activity activity) {

        }

        @Override
        public void onActivityRestart(Activity activity) {

        }
    };
}
