package com.apktool.app.hider;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's ad networks and placements. A placement is a list of (ad class name, ad unit id)
 * pairs, tried in turn. The ids belong to the ad service's account and are placeholders here.
 */
public class AppConfig {

    private static final String ADMOB_INITIALIZER = "com.seltatra.ads.admob2.AdAdmobInitializer";
    private static final String ADMOB_BANNER = "com.seltatra.ads.admob2.AdAdmobBanner";
    private static final String ADMOB_CARD_NATIVE = "com.seltatra.ads.admob2.AdAdmobCardNative";
    private static final String ADMOB_INTERSTITIAL = "com.seltatra.ads.admob2.AdAdmobInterstitial";
    private static final String ADMOB_NATIVE_INTERSTITIAL = "com.seltatra.ads.admob2.AdAdmobNativeInterstitial";

    /** Each key names an AdInitializer; its map is that network's settings. */
    public static final Map<String, Map<String, Object>> AD_NETWORKS = new HashMap<>();

    /** Cards in the app list. */
    public static final ArrayList<Pair<String, String>> CARD_AD_CONFIGS = new ArrayList<>();

    /** Ads placed in a container of a screen. */
    public static final ArrayList<Pair<String, String>> AD_CONFIGS = new ArrayList<>();

    /** The ad of the splash screen when the app starts. */
    public static final ArrayList<Pair<String, String>> SPLASH_AD_CONFIGS = new ArrayList<>();

    /** The splash ad once an ad has been shown in this process. */
    public static final ArrayList<Pair<String, String>> RESUME_SPLASH_AD_CONFIGS = new ArrayList<>();

    static {
        Map<String, Object> admob = new HashMap<>();
        admob.put("admob_id", "ca-app-pub-0000000000000000~0000000000");
        AD_NETWORKS.put(ADMOB_INITIALIZER, admob);

        CARD_AD_CONFIGS.add(new Pair<>(ADMOB_CARD_NATIVE, "ca-app-pub-0000000000000000/0000000001"));

        AD_CONFIGS.add(new Pair<>(ADMOB_BANNER, "ca-app-pub-0000000000000000/0000000002"));

        SPLASH_AD_CONFIGS.add(new Pair<>(ADMOB_NATIVE_INTERSTITIAL, "ca-app-pub-0000000000000000/0000000003"));
        SPLASH_AD_CONFIGS.add(new Pair<>(ADMOB_INTERSTITIAL, "ca-app-pub-0000000000000000/0000000004"));

        RESUME_SPLASH_AD_CONFIGS.add(new Pair<>(ADMOB_INTERSTITIAL, "ca-app-pub-0000000000000000/0000000005"));
    }

    private AppConfig() {
    }
}
