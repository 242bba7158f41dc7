/*
 * Decides whether a splash ad is loaded each time the splash is requested. It counts requests in
 * intentionCount and records in the static adShownInProcess whether any splash ad has been shown
 * in this process. preLoad may build the shared SplashLoader, and loadAd uses it and clears it
 * every time. SplashAdListener wraps the loaded ad so that showing it sets adShownInProcess, which
 * switches later loaders to the resume configs and turns off reloads on unlock.
 */
package com.seltatra.hide.ads;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.apktool.app.hider.AppConfig;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.network.RotatingAdLoader;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.analytics.AdAnalytics;

import java.util.ArrayList;

public class SplashAdManager {

    private static SplashAdManager instance = null;

    private static final String TAG = "ad--" + GaiaConstants.getClassTag(SplashAdManager.class);

    /**
     * Not final, but it is private and never reassigned here; with 2, even request counts pass the
     * modulo check.
     */
    private static int FREQUENCY = 2;


    private static boolean adShownInProcess = false;

    private int intentionCount = 0;

    private SplashLoader splashLoader = null;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }


    public boolean shouldLoadWhenUnlock() {
        Log.d(TAG, "shouldLoadWhenUnlock isAdSHownOnThisProcess:" + adShownInProcess + " intentionCount:" + intentionCount);
        // Worked: before the first loadAd the count is 0, so this returns false; after one loadAd
        // with no ad shown it returns true.
        return adShownInProcess == false && intentionCount != 0;
    }


    private SplashLoader createSplashLoader(Context context) {
        // The first splash uses SPLASH_AD_CONFIGS and is marked as a splash. Once an ad has been
        // shown, RESUME_SPLASH_AD_CONFIGS is used and isSplash is false, and that flag is what the
        // analytics calls receive.
        if (!adShownInProcess) {
            return new SplashLoader(AppConfig.SPLASH_AD_CONFIGS, true);
        }
        Logger.debug(TAG, "resume splash");
        return new SplashLoader(AppConfig.RESUME_SPLASH_AD_CONFIGS, false);
    }

    public void preLoad(Context context) {
        Logger.log(TAG, "preLoad intentionCount :" + intentionCount + " intention%freq:" + intentionCount % FREQUENCY);
        // Both tests hold only when intentionCount is 0, so preloading happens only before the
        // first loadAd call.
        if (intentionCount % FREQUENCY == 0 && intentionCount == 0) {
            splashLoader = createSplashLoader(context);
            splashLoader.preload(context, null, splashLoader.getAds());
        }
    }


    public void loadAd(final Context context, AdListener2 listener) {
        Logger.log(TAG, "loadAd intentionCount :" + intentionCount + " intention%freq:" + intentionCount % FREQUENCY + " ENABLE_SPLASH_OTHER:false");
        boolean loaded = false;
        // Worked: count 0 logs a first request and loads; count 1 fails the modulo and skips;
        // count 2 logs a non-first request but still skips, because only count 0 loads.
        if (intentionCount % FREQUENCY == 0) {
            AdAnalytics.getInstance().logSplashRequest(context, (intentionCount == 0));
            if (intentionCount == 0) {

                if (splashLoader == null) {
                    splashLoader = createSplashLoader(context);
                }
                Logger.log(TAG, "loadAd loading");
                loaded = true;
                splashLoader.load(context, null, splashLoader.getAds(), new SplashAdListener(context, listener, splashLoader.isSplash()));
            }

        }

        if (!loaded) {
            // Every call that does not load reports onAdSkipped, so listener must not be null.
            listener.onAdSkipped();
        }
        // A preloaded loader is used at most once; the next preLoad or loadAd call creates a new
        // one.
        splashLoader = null;

        intentionCount++;
    }


    private static class SplashLoader extends RotatingAdLoader {

        private ArrayList<Pair<String, String>> ads;
        private boolean splash;

        public SplashLoader(ArrayList<Pair<String, String>> ads, boolean splash) {
            this.ads = ads;
            this.splash = splash;
        }

        public boolean isSplash() {
            return splash;
        }

        public ArrayList<Pair<String, String>> getAds() {
            return ads;
        }

    }


    private static class SplashAdListener implements AdListener2 {

        private AdListener2 delegate;
        private boolean splash;
        private boolean adShown = false;
        private Context context;

        private SplashAdListener(Context context, AdListener2 delegate, boolean splash) {
            this.context = context;
            this.delegate = delegate;
            this.splash = splash;
        }

        @Override
        public void onAdLoadFailed(Object ad) {
            delegate.onAdLoadFailed(ad);
        }

        @Override
        public void onAdFinished() {
            delegate.onAdFinished();
        }

        @Override
        public void onAdLoaded(Object ad) {
            // The wrapper sets adShownInProcess after the real ad's show returns; the loaded ad
            // must be an AdEventListener, because show casts it without a check.
            final AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void show(Context context, Object adObj) {
                    ((AdEventListener) ad).show(context, adObj);
                    adShownInProcess = true;
                }

                @Override
                public void load(Context context, AdListener2 listener) {
                }

                // The wrapper exposes no ad object and ignores load, so callers can only show the
                // ad through it.
                @Override
                public Object getAdObject() {
                    return null;
                }
            };

            delegate.onAdLoaded(adEventListener);
        }

        @Override
        public void onAdShowing(Object ad) {
            delegate.onAdShowing(ad);
        }

        @Override
        public void onAdSkipped() {
            delegate.onAdSkipped();
        }

        @Override
        public void onAdShown() {
            delegate.onAdShown();
            AdAnalytics.getInstance().logSplashShown(context, splash);
        }

        @Override
        public void onAdClosed() {
            adShown = true;
            delegate.onAdClosed();
            AdAnalytics.getInstance().logSplashClosed(context, splash);
        }


    }

}
