package com.seltatra.ads.commons2.common;

import android.view.View;

/**
 * An ad shown inside a view of its own layout, such as a card in a list.
 */
public interface IAdWithContainer extends AdEventListener {

    /** Fills view, inflated from getLayoutId(), with the ad; returns it, or null on failure. */
    View wrapAdView(View view);

    int getLayoutId();

    /** Binds the ad to a view inflated from getLayoutId(). */
    default void bindView(View view) {
        wrapAdView(view);
    }
}
