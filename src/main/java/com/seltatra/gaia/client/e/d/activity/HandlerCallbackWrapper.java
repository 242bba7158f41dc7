package com.seltatra.gaia.client.e.d.activity;

import android.os.Handler;
import android.os.Message;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

/**
 * Callback of the supervisor's mH handler, put over the callback that was there, which may be
 * null. Like HandlerCallbackProxy in a guest, it swallows the system's crash messages, so the
 * supervisor is not killed for a guest's fault; every other message goes to the wrapped callback.
 */
public class HandlerCallbackWrapper implements Handler.Callback {

    private static final String TAG = GaiaConstants.getClassTag(HandlerCallbackWrapper.class);

    /**
     * 0 or less when the code is absent on this platform.
     */
    private static final int SCHEDULE_CRASH_CODE = ActivityThreadN.Util.SCHEDULE_CRASH;

    private final Handler.Callback wrapped;

    public HandlerCallbackWrapper(Handler.Callback wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * True stops the handler's own handleMessage; false lets it run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (SCHEDULE_CRASH_CODE > 0 && SCHEDULE_CRASH_CODE == msg.what) {
            Logger.warn(TAG, "handleMessage: crash message swallowed: %s", msg);
            return true;
        }
        return wrapped != null && wrapped.handleMessage(msg);
    }
}
