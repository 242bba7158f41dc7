/*
 * Renders a Google unified native ad as the full-screen view of the base native-interstitial
 * activity. wrapAdView inflates the ad layout and shows either the video MediaView or the first
 * image. It then fills the headline, icon, call-to-action and body, registers each of those views
 * with the UnifiedNativeAdView, and attaches the ad. The other bind hooks are empty, so all
 * binding for this activity happens in wrapAdView.
 */
package com.seltatra.ads.admob2.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.seltatra.ads.admob2.R;
import com.seltatra.ads.commons2.view.activity.BaseNativeInterstitialActivity;

import java.util.List;

public class AdmobNativeInterstitialActivity extends BaseNativeInterstitialActivity {
	private static final String TAG = AdmobNativeInterstitialActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Expects adData to be a UnifiedNativeAd. Any exception along the way, such as a failed cast
	 * or a view missing from the layout, is passed to adListener when one is set and logged, and
	 * the method returns null instead of a view.
	 */
	@Override
	protected View wrapAdView(Context context, Object adData) {
		try {
			Log.d(TAG, "wrapAdView ad:" + adData.hashCode());
			UnifiedNativeAd ad = (UnifiedNativeAd) adData;
			UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_unified_ad_view, null, false);
			ImageView imageView = nativeAdView.findViewById(R.id.nativeAdImg);
			MediaView mediaView = nativeAdView.findViewById(R.id.nativeAdMedia);
			Log.d(TAG, "wrapAdView UnifiedNativeAd images:" + ad.getImages().size() +
							" video:" + ad.getVideoController().hasVideoContent() +
							" mediaView:" + mediaView);
			// Video goes in the MediaView only when the layout has one and the ad carries video
			// content. Otherwise the ImageView takes the space and shows the ad's first image, if
			// the list has at least one entry.
			if (mediaView != null && ad.getVideoController().hasVideoContent()) {
				mediaView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				nativeAdView.setMediaView(mediaView);
			} else {
				mediaView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				List<NativeAd.Image> images = ad.getImages();
				if (images != null && images.size() > 0) {
					NativeAd.Image img = images.get(0);
					imageView.setImageDrawable(img.getDrawable());
				}
			}

			TextView headlineView = nativeAdView.findViewById(R.id.nativeAdTitle);
			headlineView.setText(ad.getHeadline());
			ImageView iconView = nativeAdView.findViewById(R.id.nativeAdIcon);
			NativeAd.Image img = ad.getIcon();
			// The icon is optional on both sides: the ad may have no icon and the layout may have
			// no icon view, and either case leaves the icon unset.
			if (img != null && iconView != null) {
				iconView.setImageDrawable(img.getDrawable());
			}
			TextView callToActionView = nativeAdView.findViewById(R.id.nativeAdCallToAction);
			callToActionView.setText(ad.getCallToAction());
			TextView bodyView = nativeAdView.findViewById(R.id.nativeAdBody);
			bodyView.setText(ad.getBody());

			// The asset views are registered before setNativeAd, which is the order the Mobile Ads
			// SDK expects so that it can attach click and impression tracking to each asset.
			nativeAdView.setHeadlineView(headlineView);
			nativeAdView.setIconView(iconView);
			nativeAdView.setImageView(imageView);
			nativeAdView.setCallToActionView(callToActionView);
			nativeAdView.setBodyView(bodyView);
			nativeAdView.setNativeAd(ad);
			nativeAdView.setMediaView(mediaView);
			return nativeAdView;
		} catch (Exception e) {
			if (adListener != null) {
				adListener.onError(e);
			}
			Log.e(TAG, "interstitial ads error ", e);
		}
		return null;

	}

	/**
	 * These hooks are left empty because wrapAdView already binds every asset.
	 */
	@Override
	protected void bindAd(Object adData) {
	}

	@Override
	protected void bindTitle(TextView textView, Object ad) {

	}

	@Override
	protected void bindBody(TextView textView, Object ad) {
	}

	@Override
	protected void bindAdViews(Object ad, View adContainer, TextView title, ImageView action, ImageView advertiser, TextView desc1, TextView desc) {

	}

	@Override
	protected void bindCallToAction(TextView textView, Object ad) {
	}

	@Override
	protected void bindImage(ImageView imageView, Object ad) {
	}

	@Override
	protected void bindIcon(ImageView imageView, Object ad) {
	}
}
