/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen interstitial.
 */
public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
