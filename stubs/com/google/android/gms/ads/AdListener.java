/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads;

/**
 * Ad events of a banner, interstitial or native ad load. Every method does nothing until
 * overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
