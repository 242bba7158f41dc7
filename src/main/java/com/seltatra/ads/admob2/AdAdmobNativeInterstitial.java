package com.seltatra.ads.admob2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.admob2.activity.AdmobNativeInterstitialActivity;
import com.seltatra.ads.commons2.store.AdObjectStore;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.common.NativeIntersitialActivityParams;
import com.seltatra.ads.commons2.view.activity.BaseNativeInterstitialActivity;

/**
 * Native ad shown full screen by AdmobNativeInterstitialActivity. The listener and the loaded ad
 * are put into AdObjectStore under requestId. show() passes that key to the activity inside the
 * params extra, instead of sending the objects through the Intent.
 */
public class AdAdmobNativeInterstitial
        implements AdEventListener {
    private static final String LOG_TAG = "ad--" + AdAdmobNativeInterstitial.class.getSimpleName();
    private UnifiedNativeAd nativeAd;
    private String adUnitId;
    private String requestId;
    private Object callbackTarget;
    private NativeIntersitialActivityParams params;

    @Override
    public Object getAdObject() {
        return getNativeAd();
    }

    public AdAdmobNativeInterstitial(String adUnitId, Object callbackTarget) {
        this.adUnitId = adUnitId;
        this.callbackTarget = callbackTarget;
    }

    public UnifiedNativeAd getNativeAd() {
        return this.nativeAd;
    }

    @Override
    public void load(Context context, AdListener2 listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, this.adUnitId);
        // A random key is made on each load. Loading again on this instance replaces requestId, so
        // a later show() sends the newest key.
        this.requestId = Double.toString(Math.random());
        AdObjectStore.put(this.requestId, listener);
        Log.d(LOG_TAG, "enter admob native splash ad");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The ad goes into the store under the same requestId as the listener stored
                // above.
                AdObjectStore.put(AdAdmobNativeInterstitial.this.requestId, ad);
                Log.d(LOG_TAG, "ad real loaded");
                AdAdmobNativeInterstitial.this.nativeAd = ad;
                listener.onAdLoaded(AdAdmobNativeInterstitial.this);
            }
        }).withAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(LOG_TAG, "onAdClosed");
                // params comes only from show(). Closing finishes the activity and reaches the
                // listener only when finishOnAdClosed is set. Otherwise the close is just logged.
                if (AdAdmobNativeInterstitial.this.params.finishOnAdClosed) {
                    Activity activity = AdmobNativeInterstitialActivity.getCurrentActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    listener.onAdClosed();
                }
            }

            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                listener.onAdLoadFailed(error);
                Log.d(LOG_TAG, "onAdFailedToLoad");
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(LOG_TAG, "onAdLoaded");
            }

            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked();
                Log.d(LOG_TAG, "onAdClicked");
            }

            public void onAdImpression() {
                super.onAdImpression();
                Log.d(LOG_TAG, "onAdImpression");
            }

            public void onAdLeftApplication() {
                Log.d(LOG_TAG, "onAdLeftApplication");
                super.onAdLeftApplication();
            }

            public void onAdOpened() {
                Log.d(LOG_TAG, "onAdOpened");
                super.onAdOpened();
                listener.onAdOpened();
            }
        });
        // Only one image is requested, and video starts muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setVideoOptions(
                        new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                .setAdChoicesPlacement(3)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        for (String testDeviceId : AdmobTestDevices.TEST_DEVICE_IDS) {
            requestBuilder.addTestDevice(testDeviceId);
        }
        builder.build().loadAd(requestBuilder.build());

    }

    @Override
    public void show(Context context, Object data) {
        // data must be a NativeIntersitialActivityParams. adKey carries requestId so the activity
        // can find what load() stored, which means load() has to run first.
        this.params = (NativeIntersitialActivityParams) data;
        this.params.adKey = this.requestId;
        Intent intent = new Intent(context, AdmobNativeInterstitialActivity.class);
        intent.putExtra(BaseNativeInterstitialActivity.EXTRA_SHOW_PARAM, this.params);
        context.startActivity(intent);
    }
}
