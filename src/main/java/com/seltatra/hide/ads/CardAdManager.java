/*
 * Eagerly created singleton that loads card ads through a RotatingAdLoader driven by
 * AppConfig.CARD_AD_CONFIGS. preload builds a loader and keeps it for the next loadCardAd, which
 * then drops it, so each later call starts a fresh loader. CardAdListener wraps the caller's
 * listener, shows a loaded ad at once, logs analytics, and clears the request when loading
 * finishes or fails.
 */
package com.seltatra.hide.ads;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.apktool.app.hider.AppConfig;
import com.seltatra.ads.commons2.adapter.AdListAdapter;
import com.seltatra.ads.commons2.adapter.BaseAdAdapter;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.network.RotatingAdLoader;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.analytics.AdAnalytics;

import java.util.ArrayList;

public class CardAdManager {

    private static final String TAG = "ad--" + CardAdManager.class.getSimpleName();

    private static CardAdManager instance = new CardAdManager();

    private RotatingAdLoader cardAdLoader = null;

    public static CardAdManager getInstance() {
        return instance;
    }

    private CardAdManager() {
    }

    public void preload(Context context) {
        // Networks are set only when this call creates the loader; a second preload before any
        // load reuses that loader and just preloads again.
        if (cardAdLoader == null) {
            cardAdLoader = new RotatingAdLoader();
            cardAdLoader.setNetworks(getAdConfigs());
        }

        cardAdLoader.preload(context, null, getAdConfigs());
    }

    public void loadCardAd(Context context, AdListener2 listener, BaseAdAdapter adRequest) {
        Logger.debug(TAG, "CardAdManager2");

        if (cardAdLoader == null) {
            // A loader created here, with no preload before it, gets no setNetworks call; only the
            // configs are passed to load.
            cardAdLoader = new RotatingAdLoader();
        }

        cardAdLoader.load(context, adRequest, getAdConfigs(), new CardAdListener(context, listener, adRequest));
        // Clearing the field means the next preload or load builds a new loader instead of reusing
        // this one.
        cardAdLoader = null;
    }


    /**
     * Static helper that gives callers an AdListAdapter to pass in as adRequest.
     */
    public static BaseAdAdapter createAdRequest(Context context) {
        return new AdListAdapter(context);
    }


    private ArrayList<Pair<String, String>> getAdConfigs() {
        return AppConfig.CARD_AD_CONFIGS;
    }


    /**
     * Forwards events to delegate, which may be null. request must not be null, because
     * onAdFinished and onAdLoadFailed clear it without a check.
     */
    private class CardAdListener implements AdListener2 {

        /**
         * Stays false until this listener sees a close. So the shown-state log on the first show
         * reports false, and any later show on the same listener reports true.
         */
        private boolean shown = false;
        private AdListener2 delegate;
        private BaseAdAdapter request;
        private Context context;

        public CardAdListener(Context context, AdListener2 delegate, BaseAdAdapter request) {
            this.delegate = delegate;
            this.request = request;
            this.context = context;
        }

        @Override
        public void onAdFinished() {
            if (delegate != null)
                delegate.onAdFinished();
            request.clear();

        }

        @Override
        public void onAdLoaded(Object ad) {
            Log.d(TAG, "onAdLoaded ad:" + ad);
            if (delegate != null)
                delegate.onAdLoaded(ad);

            // Ads that can show themselves are displayed right away, with a null ad object, after
            // the delegate has been told they loaded.
            if (ad instanceof AdEventListener)
                ((AdEventListener) ad).show(context, null);

        }

        @Override
        public void onAdShowing(Object ad) {
            if (delegate != null)
                delegate.onAdShowing(ad);
        }

        @Override
        public void onAdSkipped() {
            if (delegate != null)
                delegate.onAdSkipped();
        }

        @Override
        public void onAdShown() {
            if (delegate != null)
                delegate.onAdShown();
            AdAnalytics.getInstance().logRequest(context);
            AdAnalytics.getInstance().logCardShownState(context, shown);
        }

        @Override
        public void onAdClosed() {
            if (delegate != null)
                delegate.onAdClosed();
            AdAnalytics.getInstance().logLoaded(context);
            shown = true;
        }

        @Override
        public void onAdLoadFailed(Object lastError) {
            Logger.debug(TAG, "load ad error.");
            if (delegate != null)
                delegate.onAdLoadFailed(lastError);
            request.clear();
        }

    }
}
