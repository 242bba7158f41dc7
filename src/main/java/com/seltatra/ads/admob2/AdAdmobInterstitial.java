package com.seltatra.ads.admob2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;

/**
 * Full-screen interstitial. callbackTarget is ignored.
 */
public class AdAdmobInterstitial implements AdEventListener {
    private static final String LOG_TAG = "ad--" + AdAdmobInterstitial.class.getSimpleName();
    private String adUnitId;
    private InterstitialAd interstitialAd;

    @Override
    public Object getAdObject() {
        return getInterstitialAd();
    }

    public AdAdmobInterstitial(String adUnitId, Object callbackTarget) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show(Context context, Object data) {
        // show() does nothing until a load has succeeded, because interstitialAd is assigned only
        // in onAdLoaded.
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
        }
    }

    public InterstitialAd getInterstitialAd() {
        return this.interstitialAd;
    }

    @Override
    public void load(Context context, AdListener2 listener) {
        // Each load makes a new InterstitialAd. The field keeps pointing at the earlier ad until
        // the new one reports loaded, so a failed reload leaves the previous reference in place.
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {

            public void onAdLoaded() {
                Log.d(LOG_TAG, "InterstitialAd loaded");
                AdAdmobInterstitial.this.interstitialAd = ad;
                listener.onAdLoaded(AdAdmobInterstitial.this);
            }

            public void onAdFailedToLoad(int error) {
                Log.e(LOG_TAG, "InterstitialAd load onError=" + error);

                listener.onAdLoadFailed(error);

            }
            public void onAdOpened() {
                listener.onAdOpened();
                Log.d(LOG_TAG, "ad was opend");
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public void onAdClosed() {
                listener.onAdClosed();
                Log.d(LOG_TAG, "ad was closed");
            }

            public void onAdClicked() {
                listener.onAdClicked();
                Log.d(LOG_TAG, "ad was clicked");
            }

            public void onAdImpression() {
                super.onAdImpression();
                Log.d(LOG_TAG, "onAdImpression");
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceId : AdmobTestDevices.TEST_DEVICE_IDS) {
            builder.addTestDevice(testDeviceId);
        }
        ad.loadAd(builder.build());
    }
}
