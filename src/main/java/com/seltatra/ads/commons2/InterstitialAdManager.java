/*
 * Preloads one interstitial ad through a RotatingAdLoader owned by this instance and shows it
 * later on demand. preload stores the loaded ad with its load time in readyAd and skips new
 * requests while that ad is still fresh. show displays readyAd only within 30 minutes of its load.
 * readyAd is cleared when the ad reports onAdOpened, which lets the next preload fetch a
 * replacement. Every callback is logged and forwarded without a null check to the listener given
 * to preload, so that listener must be non-null.
 */
package com.seltatra.ads.commons2;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.network.RotatingAdLoader;

import java.util.ArrayList;

public class InterstitialAdManager {
    protected static final String TAG = "ad--" + InterstitialAdManager.class.getSimpleName();

    //view caching duration 30 min
    protected static final int CACHE_DURATION = 1000 * 60 * 30;
    //time to load ad
    protected static final int LOAD_TIME = 20000;

    protected Context context;
    protected RotatingAdLoader loader;
    protected Pair<AdEventListener, Long> readyAd;

    public InterstitialAdManager(Context context) {
        this.context = context;
        loader = new RotatingAdLoader();
    }

    /**
     * A null or empty list returns without any callback. If readyAd was loaded at time 0, a
     * preload at 1,000,000 ms is skipped because 0 + 1,800,000 + 20,000 = 1,820,000 is later; a
     * new load starts only after 1,820,000 ms.
     */
    public void preload(ArrayList<Pair<String, String>> configList, final AdListener2 listener) {
        if(configList == null || configList.isEmpty()) return;
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "preload interstitial ad: currentTime=" + currentTime
                + "; mReadyAd.second + CACHE_DURATION + LOAD_CAST_TIME=" + ((readyAd == null ? 0 : readyAd.second) + CACHE_DURATION + LOAD_TIME));
        if (readyAd != null && (readyAd.second + CACHE_DURATION + LOAD_TIME) > currentTime) {
            return;
        }

        Log.d(TAG, "InterstitialAdManager.preload");

        loader.load(context, null, configList, new AdListener2() {
            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                listener.onAdClosed();
            }
            @Override
            public void onAdLoaded(Object ad) {
                Log.d(TAG, "onAdLoaded");
                long currentTime = System.currentTimeMillis();
                // The cast requires every loaded ad to implement AdEventListener, because show
                // calls it through that type.
                readyAd = new Pair<>((AdEventListener) ad, currentTime);
                listener.onAdLoaded(ad);
            }
            @Override
            public void onAdLoadFailed(Object error) {
                Log.d(TAG, "onAdLoadFailed, err=" + error.toString());
                listener.onAdLoadFailed(error);
            }
            @Override
            public void onAdLoadCanceled() {
                Log.d(TAG, "onAdLoadCanceld");
                listener.onAdLoadCanceled();
            }
            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");
                listener.onAdOpened();
                //after open, discard;
                readyAd = null;
            }
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
                listener.onAdClicked();
            }
            @Override
            public void onError(Object error) {
                Log.d(TAG, "onError: err=" + error);
                listener.onError(error);
            }
        });
    }

    public void show() {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "show interstitial ad: currentTime=" + currentTime
                + "mReadyAd.second + CACHE_DURATION=" + ((readyAd == null ? 0 : readyAd.second) + CACHE_DURATION));
        // Between 1,800,000 and 1,820,000 ms after loading, show displays nothing while preload
        // still declines to reload.
        if (readyAd != null && (readyAd.second + CACHE_DURATION) > currentTime) {
            readyAd.first.show(context, null);
        }
    }
}
