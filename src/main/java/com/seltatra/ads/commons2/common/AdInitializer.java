package com.seltatra.ads.commons2.common;

import android.content.Context;

import java.util.Map;

/**
 * Starts one ad network. Implementations are created by class name with a public no-argument
 * constructor; params are the network's settings.
 */
public interface AdInitializer {

    void init(Context context, Map<String, Object> params);
}
