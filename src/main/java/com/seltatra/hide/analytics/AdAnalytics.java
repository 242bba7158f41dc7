package com.seltatra.hide.analytics;

import android.content.Context;

import com.seltatra.analytics.Analytics;

/**
 * The app's analytics events of hiding apps and of its ads, sent through Analytics.
 */
public class AdAnalytics {

    private static final AdAnalytics instance = new AdAnalytics();

    private AdAnalytics() {
    }

    public static AdAnalytics getInstance() {
        return instance;
    }

    public void logHide(Context context, String packageName, boolean success) {
        Analytics.newEvent(context, "evt_hide_app").put("pkg", packageName)
                .put("success", success).send();
    }

    public void logInstall(Context context, String packageName, boolean success) {
        Analytics.newEvent(context, "evt_install_app").put("pkg", packageName)
                .put("success", success).send();
    }

    public void logCardLoaded(Context context) {
        Analytics.newEvent(context, "evt_card_ad_loaded").send();
    }

    public void logCardShown(Context context) {
        Analytics.newEvent(context, "evt_card_ad_shown").send();
    }

    public void logCardClosed(Context context) {
        Analytics.newEvent(context, "evt_card_ad_closed").send();
    }

    /** closedBefore: whether a card of the same request was closed before this one showed. */
    public void logCardShownState(Context context, boolean closedBefore) {
        Analytics.newEvent(context, "evt_card_ad_shown_state").put("closed_before", closedBefore)
                .send();
    }

    public void logRequest(Context context) {
        Analytics.newEvent(context, "evt_ad_request").send();
    }

    public void logLoaded(Context context) {
        Analytics.newEvent(context, "evt_ad_loaded").send();
    }

    /** first: whether this is the first splash request of the process. */
    public void logSplashRequest(Context context, boolean first) {
        Analytics.newEvent(context, "evt_splash_ad_request").put("first", first).send();
    }

    /** splash: the ad of the app's start, not one shown on resume. */
    public void logSplashShown(Context context, boolean splash) {
        Analytics.newEvent(context, "evt_splash_ad_shown").put("splash", splash).send();
    }

    public void logSplashClosed(Context context, boolean splash) {
        Analytics.newEvent(context, "evt_splash_ad_closed").put("splash", splash).send();
    }
}
