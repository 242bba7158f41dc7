/*
 * Mirrors the framework PhoneConstants class so that its static int GEMINI_SIM_NUM can be read by
 * reflection.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.telephony;

import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class PhoneConstantsN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.telephony.PhoneConstants");
        /**
         * This is a field mirror, so it needs no parameter annotation.
         */
        public static NakedStaticInt GEMINI_SIM_NUM;
    }
}
