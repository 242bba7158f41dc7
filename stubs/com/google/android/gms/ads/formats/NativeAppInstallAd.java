/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads.formats;

/**
 * A native ad for an app install.
 */
public abstract class NativeAppInstallAd extends NativeAd {
}
