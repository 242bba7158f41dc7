/*
 * Installs a HandlerCallbackWrapper as the callback of the activity thread's main handler mH,
 * wrapping whatever callback was there before. inject and needsRehook both read that callback by
 * reflection on the same handler, and both treat any HandlerCallbackWrapper as already installed.
 */
package com.seltatra.gaia.client.e.d.activity;

import android.os.Handler;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.os.HandlerN;

public class HandlerCallbackInstaller implements Hook {
    private static final String TAG = GaiaConstants.getClassTag(HandlerCallbackInstaller.class);

    public HandlerCallbackInstaller() {
    }

    @Override
    public void inject() {

        Object activityThread = ClientContext.get().getActivityThread();

        Object mH = ActivityThreadN.G.mH.get(activityThread);

        Handler.Callback callback = HandlerN.G.mCallback.get(mH);
        // The type check keeps repeated inject calls from wrapping an existing wrapper inside a
        // new one.
        if (callback instanceof HandlerCallbackWrapper) {
            Logger.debug(TAG, "hook abort due to already hooked");
            // already hooked
            return;
        }

        // The previous callback, which may be null, is handed to the wrapper before the wrapper
        // takes its place in mH.
        HandlerCallbackWrapper wrapper = new HandlerCallbackWrapper(callback);
        HandlerN.G.mCallback.set(mH, wrapper);
    }

    @Override
    public boolean needsRehook() {
        Object activityThread = ClientContext.get().getActivityThread();
        Object mh = ActivityThreadN.G.mH.get(activityThread);
        Handler.Callback callback = HandlerN.G.mCallback.get(mh);
        // Only the type is checked, so a wrapper installed by any instance counts as hooked.
        if (callback instanceof HandlerCallbackWrapper) {
            return false;
        }

        return true;
    }
}
