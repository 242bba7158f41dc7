/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It loads no ad:
 * every load reports a failed load to its listener, so the app's own flow runs on.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

/**
 * Maps a native ad of another network onto the service's native ad.
 */
public abstract class UnifiedNativeAdMapper {

    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonclickableAssetViews) {
    }

    public void untrackView(View view) {
    }

    public void handleClick(View view) {
    }

    public void recordImpression() {
    }
}
