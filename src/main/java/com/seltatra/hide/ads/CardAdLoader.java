/*
 * Interstitial manager that preloads card ads from a caller-given list of config pairs. It records
 * analytics when a card is loaded, shown or closed. Load failures, skips and the other events are
 * ignored.
 */
package com.seltatra.hide.ads;

import android.content.Context;
import android.util.Pair;

import com.seltatra.ads.commons2.InterstitialAdManager;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.hide.analytics.AdAnalytics;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.ArrayList;

public class CardAdLoader extends InterstitialAdManager {
    private static final String TAG = GaiaConstants.getClassTag(CardAdLoader.class);

    public CardAdLoader(Context context) {
        super(context);
    }

    public void loadAds(final ArrayList<Pair<String, String>> adConfigs) {

        preload(adConfigs, new AdListener2() {

            @Override
            public void onAdLoaded(Object ad) {
                // context is the field inherited from InterstitialAdManager, since this class
                // declares none.
                AdAnalytics.getInstance().logCardLoaded(context);
            }

            @Override
            public void onAdLoadFailed(Object lastError) {
            }

            @Override
            public void onAdFinished() {
            }

            @Override
            public void onAdShowing(Object ad) {
            }

            @Override
            public void onAdSkipped() {
            }

            @Override
            public void onAdShown() {
                AdAnalytics.getInstance().logCardShown(context);
            }

            @Override
            public void onAdClosed() {
                AdAnalytics.getInstance().logCardClosed(context);
            }
        });
    }
}
