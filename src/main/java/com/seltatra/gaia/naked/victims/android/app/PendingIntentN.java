/*
 * Holds a handle for PendingIntent's getIntent method, typed to return an Intent; NakedUtils.nake
 * is given J18 and PendingIntent when J18 first initializes.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.PendingIntent;
import android.content.Intent;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class PendingIntentN {

    public static class J18 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(J18.class, PendingIntent.class);

        public static NakedMethod<Intent> getIntent;

    }
}
