/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports the stand-in's one outcome of a load: no ad, as the service answers when it has none to
 * give. The answer comes later on the main thread, as the service's answers do.
 */
final class NoFill {
    /** The service's error code for a request that got no ad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    static void report(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
