package com.seltatra.gaia.remote;

import android.content.BroadcastReceiver;

/**
 * The still open result of a broadcast caught by a static receiver, kept until the guest's
 * receiver has handled it.
 */
public class PendingResultData {
    public final BroadcastReceiver.PendingResult pendingResult;

    public PendingResultData(BroadcastReceiver.PendingResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    /**
     * Completes the broadcast; until then the system waits for this receiver.
     */
    public void finish() {
        pendingResult.finish();
    }
}
