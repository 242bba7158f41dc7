package com.seltatra.ads.admobmediation;

import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

/**
 * AD资源的映射类，用于显示AD内容
 */
public abstract class  MediationNativeMapper extends UnifiedNativeAdMapper {
    /**
     * Tracks the views and click listeners of a UnifiedNativeAdView provided by Google Mobile Ads
     * SDK. Note that this method expects a complete view hierarchy of a UnifiedNativeAdView.
     *
     * @param view             View which contains all of the click enabled assets.
     * @param clickableAssets  Map of string constants to views which should be clickable which
     *                         will be used to handle clicks on the native ad.
     * @param nonclickAssets  Map of string constants to views which will not trigger clicks such
     *                        as a privacy link.
     */
    @Override
    public abstract void trackViews(View view, Map<String, View> clickableAssets,
                                    Map<String, View> nonclickAssets);

    /**
     * Untracks all views of a given UnifiedNativeAdView.
     * @param view  root view containing tracking views
     */
    @Override
    public abstract void untrackView(View view);

    /**
     * Helps in allowing ad network to do post-click behaviors such as custom overlays and handling
     * swirl-behind clicks.
     * @param view              view which received click
     */
    @Override
    public abstract void handleClick(View view);

    /**
     * Helps in allowing ad network to complete the rendering of their viewport.
     * Note: This should only be called once the mapped view is added on your app's view hierarchy.
     * Failure to do so will lead to the ad potentially not being rendered properly.
     */
    @Override
    public abstract void recordImpression();
}
