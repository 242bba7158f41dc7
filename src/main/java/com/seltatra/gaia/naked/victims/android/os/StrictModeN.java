/*
 * Exposes StrictMode's static int field sVmPolicyMask through NakedStaticInt, with StrictMode
 * resolved from its name.
 */
package com.seltatra.gaia.naked.victims.android.os;

import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class StrictModeN {
    public static class G {
        public static NakedStaticInt sVmPolicyMask;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.StrictMode");
    }
}
