/*
 * Exposes WifiSsid's static createFromAsciiEncoded method, typed to return Object because WifiSsid
 * is named only by string. The class is marked @TargetApi for KitKat.
 */
package com.seltatra.gaia.naked.victims.android.net.wifi;

import android.annotation.TargetApi;
import android.os.Build;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WifiSsidN {
    public static class G {
        public static NakedStaticMethod<Object> createFromAsciiEncoded;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.net.wifi.WifiSsid");
    }
}
