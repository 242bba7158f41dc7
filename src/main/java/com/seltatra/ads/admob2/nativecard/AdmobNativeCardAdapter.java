/*
 * Binds Google native ads into RecyclerView card rows. getAdViewType maps the ad object's class to
 * a view-type constant. onCreateViewHolder inflates the unified card layout for every type, and
 * bindAd casts each row's ad object to UnifiedNativeAd before filling it. populateAdView chooses
 * video or image, sets the text and icon assets, and registers them with the UnifiedNativeAdView
 * so the SDK can track the ad.
 */
package com.seltatra.ads.admob2.nativecard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.seltatra.ads.admob2.R;
import com.seltatra.ads.commons2.adapter.BaseAdAdapter;
import com.seltatra.ads.commons2.common.AdEventListener;

import java.util.List;

public class AdmobNativeCardAdapter extends BaseAdAdapter {
	private static final String TAG = AdmobNativeCardAdapter.class.getSimpleName();
	/**
	 * The {@link NativeAppInstallAd} view type.
	 */
	private static final int TYPE_APP_INSTALL = 1000;

	/**
	 * The {@link NativeContentAd} view type.
	 */
	private static final int TYPE_CONTENT = 1001;

	/**
	 * View type for UnifiedNativeAd objects.
	 */
	private static final int TYPE_UNIFIED = 1002;

	/**
	 * The unknown ad view type.
	 */
	private static final int TYPE_UNKNOWN = -1;
	/**
	 * Used only to get the LayoutInflater for new card views.
	 */
	private Context context;

	public AdmobNativeCardAdapter(Context context) {
		this.context = context;
	}

	/**
	 * viewType is not consulted, so each row gets the same unified card layout whatever
	 * getAdViewType returned.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Log.d(TAG, "AdmobNativeCardAdapter.onCreateViewHolder");
		UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout
				.admob_ad_unified_card22, null);
		return new CardViewHolder(adView);
	}

	/**
	 * The ad object from adData must be a UnifiedNativeAd and the holder's itemView a
	 * UnifiedNativeAdView, or the casts throw. The view returned by populateAdView is not used; a
	 * failure inside it is only logged.
	 */
	@Override
	public void bindAd(@NonNull RecyclerView.ViewHolder holder, AdEventListener adData) {
		Object adObject = adData.getAdObject();
		populateAdView((UnifiedNativeAdView) holder.itemView, (UnifiedNativeAd) adObject);
	}

	/**
	 * Fills the given view in place and returns it, or returns null after logging if any step
	 * throws.
	 */
	private View populateAdView(UnifiedNativeAdView adView, UnifiedNativeAd ad) {
		try {
			ImageView imageView = adView.findViewById(R.id.contentad_image);
			MediaView mediaView = adView.findViewById(R.id.contentad_media_view);
			Log.d(TAG, "wrapAdView UnifiedNativeAd images:" + ad.getImages().size() + " video:" + ad.getVideoController().hasVideoContent() + " mediaView:" + mediaView);
			// Video is shown only when the card has a MediaView and the ad has video content.
			// Otherwise the first image is shown, and with an empty image list the ImageView stays
			// visible but is left unset.
			if (mediaView != null && ad.getVideoController().hasVideoContent()) {
				mediaView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				adView.setMediaView(mediaView);
			} else {
				mediaView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				List<NativeAd.Image> images = ad.getImages();
				if (images != null && images.size() > 0) {
					imageView.setImageDrawable(images.get(0).getDrawable());
				}
			}
			TextView headlineView = adView.findViewById(R.id.contentad_headline);
			headlineView.setText(ad.getHeadline());
			ImageView iconView = adView.findViewById(R.id.contentad_logo);
			NativeAd.Image img = ad.getIcon();
			// Either the icon or the icon view may be absent, and in both cases the icon is
			// skipped.
			if (img != null && iconView != null) {
				iconView.setImageDrawable(img.getDrawable());
			}
			TextView callToActionView = adView.findViewById(R.id.contentad_call_to_action);
			callToActionView.setText(ad.getCallToAction());
			TextView bodyView = adView.findViewById(R.id.contentad_body);
			bodyView.setText(ad.getBody());
			// Registering the asset views before setNativeAd lets the SDK attach its click and
			// impression tracking to them.
			adView.setHeadlineView(headlineView);
			adView.setIconView(iconView);
			adView.setImageView(imageView);
			adView.setCallToActionView(callToActionView);
			adView.setBodyView(bodyView);
			adView.setNativeAd(ad);
			adView.setMediaView(mediaView);
			return adView;
		} catch (Exception e) {
			Log.e(TAG, "interstitial ads error ", e);
		}
		return null;
	}

	/**
	 * Checks the ad object against the three Google native ad classes. For example, a
	 * UnifiedNativeAd yields 1002, and an object of any other class, or null, yields -1.
	 */
	@Override
	protected int getAdViewType(AdEventListener adData) {
		Object adObject = adData.getAdObject();
		if (adObject instanceof NativeAppInstallAd) {
			return TYPE_APP_INSTALL;
		} else if (adObject instanceof NativeContentAd) {
			return TYPE_CONTENT;
		} else if (adObject instanceof UnifiedNativeAd) {
			return TYPE_UNIFIED;
		} else {
			return TYPE_UNKNOWN;
		}
	}

	/**
	 * A plain holder that keeps no view references; populateAdView looks each asset up with
	 * findViewById on every bind.
	 */
	public static class CardViewHolder extends RecyclerView.ViewHolder {
		public CardViewHolder(View itemView) {
			super(itemView);
		}
	}
}
