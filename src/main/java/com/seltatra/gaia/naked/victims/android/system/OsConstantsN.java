/*
 * L21 mirrors android.system.OsConstants by passing its class literal, rather than a name, to
 * NakedUtils.tryNake, and it exposes MAP_POPULATE as a static int handle.
 */
package com.seltatra.gaia.naked.victims.android.system;

import android.annotation.TargetApi;
import android.system.OsConstants;

import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.system.OsConstants
 * <p>
 */
public class OsConstantsN {

    @TargetApi(21)
    public static class L21 {
        /**
         * The direct class literal needs OsConstants to be present when L21 initializes.
         */
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(L21.class, OsConstants.class);

        public static NakedStaticInt MAP_POPULATE;
    }
}
