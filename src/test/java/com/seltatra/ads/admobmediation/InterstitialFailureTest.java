/*
 * Checks that an interstitial load that gets no ad still reports its failure, through the
 * mediation adapter and through InterstitialAdManager, and that a show afterwards does nothing.
 * Each test collects the callbacks it hears as strings in events and compares the whole list at
 * the end.
 */
package com.seltatra.ads.admobmediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.seltatra.ads.commons2.InterstitialAdManager;
import com.seltatra.ads.commons2.common.AdListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad service here loads no ad; an interstitial request must still end in a failure its caller
 * hears, so the caller goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFailureTest {

    /**
     * The network's class name. The mediation test joins it to the ad unit with an arrow in the
     * server parameter, and the manager test pairs it with the unit.
     */
    private static final String INTERSTITIAL = "com.seltatra.ads.admob2.AdAdmobInterstitial";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Test
    public void mediationHearsTheFailedInterstitial() {
        MediationInterstitial interstitial = new MediationInterstitial();
        interstitial.requestInterstitialAd(context, new CustomEventInterstitialListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        }, INTERSTITIAL + "->unit", null, null);
        // Runs the queued main-thread work so that the load is over before showInterstitial is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitial();

        // Only the failure, with code 0, is heard: the show after a failed load opens and closes
        // nothing.
        assertEquals(Arrays.asList("failed 0"), events);
    }

    @Test
    public void failedPreloadIsHeardAndShowsNothing() {
        InterstitialAdManager manager = new InterstitialAdManager(context);
        ArrayList<Pair<String, String>> configs = new ArrayList<>();
        configs.add(new Pair<>(INTERSTITIAL, "unit"));
        AdListener2 listener = new AdListener2() {
            @Override
            public void onAdLoadFailed(Object error) {
                events.add("failed");
            }

            @Override
            public void onAdLoaded(Object ad) {
                events.add("loaded");
            }
        };

        manager.preload(configs, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // A show after a failed preload must start nothing, and a second preload must fail and be
        // heard again.
        manager.show();
        manager.preload(configs, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("failed", "failed"), events);
        // The application's shadow records no started activity, so the show put nothing on screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
