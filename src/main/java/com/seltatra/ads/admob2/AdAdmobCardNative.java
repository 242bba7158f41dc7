package com.seltatra.ads.admob2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.seltatra.ads.commons2.adapter.BaseAdAdapter;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.common.IAdWithContainer;

import java.util.List;

/**
 * Native ad shown as a card. show() hands this object to the owner only when the owner is a
 * BaseAdAdapter. The card's view comes from getLayoutId() and is filled in by wrapAdView().
 */
public class AdAdmobCardNative implements IAdWithContainer {
    private static final String LOG_TAG = "ad--" + AdAdmobCardNative.class.getSimpleName();
    private UnifiedNativeAd nativeAd;
    private String adUnitId;
    private Object owner;

    @Override
    public Object getAdObject() {
        return getNativeAd();
    }

    public AdAdmobCardNative(String adUnitId, Object callbackTarget) {
        this.adUnitId = adUnitId;
        this.owner = callbackTarget;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void load(Context context, AdListener2 listener) {
        // The ad is stored in nativeAd before onAdLoaded is reported. A listener that reacts to
        // the callback can therefore read getNativeAd() right away.
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                AdAdmobCardNative.this.nativeAd = ad;
                listener.onAdLoaded(AdAdmobCardNative.this);
            }
        });
        builder.withAdListener(new AdListener() {

            public void onAdClicked() {
                Log.d(LOG_TAG, "onAdClicked:");
                super.onAdClicked();
                listener.onAdClicked();
            }

            public void onAdOpened() {
                Log.d(LOG_TAG, "onAdOpened:");
                super.onAdOpened();
                listener.onAdOpened();
            }

            public void onAdClosed() {
                Log.d(LOG_TAG, "onAdClosed:");
                super.onAdClosed();
                listener.onAdClosed();
            }

            // Success is reported from onUnifiedNativeAdLoaded, not here, so the listener gets
            // onAdLoaded only once.
            public void onAdLoaded() {
                Log.d(LOG_TAG, "onAdLoaded:");
                super.onAdLoaded();
            }

            public void onAdLeftApplication() {
                Log.d(LOG_TAG, "onAdLeftApplication:");
                super.onAdLeftApplication();
            }

            public void onAdImpression() {
                Log.d(LOG_TAG, "onAdImpression:");
                super.onAdImpression();
            }

            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                listener.onAdLoadFailed(error);
            }
        });
        AdLoader loader = builder.build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // The returned builder is used, so this works whether or not addTestDevice returns the
        // same instance.
        requestBuilder = AdmobTestDevices.addTestDevices(requestBuilder);
        loader.loadAd(requestBuilder.build());
    }

    @Override
    public void show(Context context, Object data) {
        // Any owner that is not a BaseAdAdapter turns show() into a no-op.
        if (this.owner instanceof BaseAdAdapter)
            ((BaseAdAdapter) owner).addItem(this);
    }

    @Override
    public View wrapAdView(View view) {
        try {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) view;
            ImageView contentImage = adView.findViewById(R.id.contentad_image);
            MediaView mediaView = adView.findViewById(R.id.contentad_media_view);


            Log.d(LOG_TAG,"wrapAdView UnifiedNativeAd images:"+nativeAd.getImages().size()+" video:"+nativeAd.getVideoController().hasVideoContent()
            +" mediaView:"+mediaView);
            // Video content goes to the MediaView. Otherwise the first image is shown, if the ad
            // has one.
            if (mediaView==null||!nativeAd.getVideoController().hasVideoContent()) {
                mediaView.setVisibility(View.GONE);
                contentImage.setVisibility(View.VISIBLE);
                List<NativeAd.Image> images = nativeAd.getImages();
                if (images != null && images.size() > 0) {
                    contentImage.setImageDrawable(images.get(0).getDrawable());
                }
            } else {
                mediaView.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.GONE);
                adView.setMediaView(mediaView);
            }


            TextView contentadHeadline = adView.findViewById(R.id.contentad_headline);
            contentadHeadline.setText(nativeAd.getHeadline());
            ImageView contentadLogoImage = adView.findViewById(R.id.contentad_logo);


            NativeAd.Image logo = nativeAd.getIcon();
            if (logo != null && contentadLogoImage != null) {
                contentadLogoImage.setImageDrawable(logo.getDrawable());
            }
            TextView callToAction = adView.findViewById(R.id.contentad_call_to_action);
            callToAction.setText(nativeAd.getCallToAction());

            TextView body = adView.findViewById(R.id.contentad_body);
            body.setText(nativeAd.getBody());

            // The asset views are registered on the UnifiedNativeAdView before setNativeAd binds
            // the ad to them.
            adView.setHeadlineView(contentadHeadline);


            adView.setIconView(contentadLogoImage);
            adView.setImageView(contentImage);
            adView.setCallToActionView(callToAction);
            adView.setBodyView(body);

            adView.setNativeAd(nativeAd);
            adView.setMediaView(mediaView);

            contentadHeadline.setClickable(false);
            contentadLogoImage.setClickable(false);
            contentImage.setClickable(false);
            body.setClickable(false);
            mediaView.setClickable(false);
            return adView;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "interstitial ads error ", ex);
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        // The root of this layout must be a UnifiedNativeAdView, and the layout must hold every
        // contentad_* id looked up in wrapAdView().
        return R.layout.admob_ad_unified_card22;
    }
}
