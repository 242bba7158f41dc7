/*
 * Unwraps the Intent carried under the intent-key extra of each received broadcast and sends it as
 * a broadcast through the receiving context. When that extra is absent, nothing is sent. Any
 * throwable is logged and reported as a crash labelled "PendingReceiver" instead of escaping
 * onReceive.
 */
package com.seltatra.gaia.client.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Receiver that send broadcast to guest package.
 */

public class GuestPendingReceiverProxy extends BroadcastReceiver {
    private static final String TAG = GaiaConstants.getClassTag(GuestPendingReceiverProxy.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.trace(TAG, "onReceive() with intent: %s", intent);

            // distribute guest intent
            Intent realIntent = intent.getParcelableExtra(IntentExtras.INTENT_KEY);

            // The wrapped intent is sent exactly as it is; nothing from the outer intent is copied
            // onto it.
            if (realIntent != null) {
                context.sendBroadcast(realIntent);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "send broadcast exception: ", e);
            // Empty strings and a null value fill the report's remaining arguments; only the
            // throwable and the label identify the failure.
            BugReporterProxy.getInstance().reportCrash(e, "", "", "PendingReceiver", null);
        }
    }
}
