package com.seltatra.ads.commons2.common;

import android.content.Context;

/**
 * One ad of one network. Implementations are created by class name with a public
 * (String adUnitId, Object config) constructor.
 */
public interface AdEventListener {

    /** Shows the loaded ad; data carries show options of the caller, and may be null. */
    void show(Context context, Object data);

    /** Loads the ad and reports the outcome to listener. */
    void load(Context context, AdListener2 listener);

    /** The network's own ad object, or null before a load succeeded. */
    Object getAdObject();
}
