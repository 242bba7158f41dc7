/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads.mediation.customevent;

/**
 * What a native custom event reports back to mediation; the app only passes it on.
 */
public interface CustomEventNativeListener {
}
