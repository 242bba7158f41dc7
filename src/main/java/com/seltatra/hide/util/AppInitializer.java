package com.seltatra.hide.util;

import android.content.Context;

/**
 * What the app sets up in each process before the engine starts.
 */
public class AppInitializer {

    public static void init(Context context) {
        HideSettings.init(context);
    }
}
