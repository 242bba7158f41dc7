package com.seltatra.ads.commons2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.common.NativeIntersitialActivityParams;
import com.seltatra.ads.commons2.store.AdObjectStore;

/**
 * Shows a loaded native ad full screen. The Intent carries NativeIntersitialActivityParams under
 * EXTRA_SHOW_PARAM; its adKey finds the ad's listener and the loaded ad in AdObjectStore. Leaving
 * the screen closes the ad and tells the listener, so the caller goes on.
 */
public abstract class BaseNativeInterstitialActivity extends Activity {

    public static final String EXTRA_SHOW_PARAM = "extra_ad_show_param";

    private static Activity currentActivity;

    /** The listener of the ad's load, or null. */
    protected AdListener2 adListener;

    private NativeIntersitialActivityParams params;
    private boolean closed = false;

    /** The interstitial on screen, or null. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        params = (NativeIntersitialActivityParams) getIntent().getSerializableExtra(EXTRA_SHOW_PARAM);
        if (params == null) {
            finish();
            return;
        }
        if (params.fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        adListener = AdObjectStore.get(params.adKey, AdListener2.class);
        // The ad's load stores its listener first and the ad once it has loaded.
        Object ad = AdObjectStore.get(params.adKey, Object.class);
        View adView = ad == adListener ? null : wrapAdView(this, ad);
        if (adView == null) {
            closeAd();
            return;
        }
        setContentView(buildScreen(adView));
        bindAd(ad);
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) {
            currentActivity = null;
        }
        if (params != null && isFinishing()) {
            AdObjectStore.remove(params.adKey);
        }
        super.onDestroy();
    }

    private void closeAd() {
        if (closed) {
            return;
        }
        closed = true;
        finish();
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /** The app's icon and name above the ad, then the ad. */
    private View buildScreen(View adView) {
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        if (params.appIcon != 0) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(params.appIcon);
            header.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        if (params.appName != null) {
            TextView name = new TextView(this);
            name.setText(params.appName);
            header.addView(name);
        }
        screen.addView(header);
        screen.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return screen;
    }

    /** Builds the view of ad; returns null when it cannot be shown. */
    protected abstract View wrapAdView(Context context, Object ad);

    /** Binds ad once its view is on screen. */
    protected abstract void bindAd(Object ad);

    /** Per-asset binding, for subclasses that fill views of their own. */
    protected abstract void bindTitle(TextView textView, Object ad);

    protected abstract void bindBody(TextView textView, Object ad);

    protected abstract void bindCallToAction(TextView textView, Object ad);

    protected abstract void bindImage(ImageView imageView, Object ad);

    protected abstract void bindIcon(ImageView imageView, Object ad);

    protected abstract void bindAdViews(Object ad, View adContainer, TextView title, ImageView action,
                                        ImageView advertiser, TextView desc1, TextView desc);
}
