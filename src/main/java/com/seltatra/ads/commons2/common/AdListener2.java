package com.seltatra.ads.commons2.common;

/**
 * Hears the events of one ad, from its load to its close. Every method does nothing by default, so
 * a listener overrides only the events it cares about.
 */
public interface AdListener2 {

    /** The ad has loaded; ad is the loaded ad, usually the AdEventListener that loaded it. */
    default void onAdLoaded(Object ad) {
    }

    /** No ad could be loaded; error is the last network's reason. */
    default void onAdLoadFailed(Object error) {
    }

    /** There was nothing to load, for example no network configured. */
    default void onAdLoadCanceled() {
    }

    /** No ad was asked for this time. */
    default void onAdSkipped() {
    }

    default void onAdOpened() {
    }

    default void onAdShowing(Object ad) {
    }

    default void onAdShown() {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    default void onAdFinished() {
    }

    default void onAdExpired() {
    }

    default void onError(Object error) {
    }
}
