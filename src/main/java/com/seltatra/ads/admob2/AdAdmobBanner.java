package com.seltatra.ads.admob2;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;

/**
 * Banner wrapper. callbackTarget must be a ViewGroup, because the constructor casts it and load()
 * adds the banner view to it.
 */
public class AdAdmobBanner implements AdEventListener {
    private static final String LOG_TAG = "ad--" + AdAdmobBanner.class.getSimpleName();
    private Context context;
    private String adUnitId;
    private ViewGroup container;
    private AdView adView;
    /** The view the last load added to the container; the next load takes it out. */
    private AdView addedView;

    @Override
    public Object getAdObject() {
        return getAdView();
    }

    public AdAdmobBanner(String adUnitId, Object callbackTarget){
        this.adUnitId = adUnitId;
        this.container = (ViewGroup) callbackTarget;
    }

    public AdView getAdView(){
        return adView;
    }

    /**
     * Nothing to do here. The banner is already visible through the container it was added to in
     * load().
     */
    @Override
    public void show(Context context, Object data) {

    }

    @Override
    public void load(Context context, AdListener2 listener) {
        this.context = context;
        // Each load creates a new AdView. The adView field is set only in onAdLoaded, so
        // getAdView() returns null, or the earlier banner (no longer in the container), until this
        // load succeeds.
        final AdView adView = new AdView(this.context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adUnitId);
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                listener.onAdLoadFailed(i);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                AdAdmobBanner.this.adView=adView;
                listener.onAdLoaded(AdAdmobBanner.this);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }
        });
        // The view is added to the container before the request, in place of the previous load's
        // view, so it stays in the layout while loading and after a failed load.
        container.removeView(addedView);
        addedView = adView;
        container.addView(adView);
        for (String testDeviceId : AdmobTestDevices.TEST_DEVICE_IDS) {
            adRequestBuilder.addTestDevice(testDeviceId);
        }
        adView.loadAd(adRequestBuilder.build());
        Log.d(LOG_TAG, "to load admob banner ad");

    }
}
