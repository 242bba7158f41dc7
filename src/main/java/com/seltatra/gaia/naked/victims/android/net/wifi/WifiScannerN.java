/*
 * Holds a handle on the static String field GET_AVAILABLE_CHANNELS_EXTRA of
 * android.net.wifi.WifiScanner, with that class named by string.
 */
package com.seltatra.gaia.naked.victims.android.net.wifi;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public final class WifiScannerN {
    public static class G {
        public static NakedStaticObject<String> GET_AVAILABLE_CHANNELS_EXTRA;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.net.wifi.WifiScanner");
    }
}
