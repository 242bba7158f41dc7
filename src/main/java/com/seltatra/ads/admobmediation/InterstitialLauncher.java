/*
 * Loads an interstitial by calling MediationInterstitial directly, with no mediation listener,
 * request or extras.
 */
package com.seltatra.ads.admobmediation;

import android.content.Context;

public class InterstitialLauncher {
    private MediationInterstitial interstitialAd;

    public void launchInterstitial(Context context, String serverParams) {
        interstitialAd = new MediationInterstitial();
        interstitialAd.requestInterstitialAd(context, null, serverParams, null, null);
    }
}
