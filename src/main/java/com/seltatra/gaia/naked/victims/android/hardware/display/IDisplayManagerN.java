/*
 * Resolves the IDisplayManager interface by name in holder G and declares no member handles, so
 * only ORG_CLASS is available.
 */
package com.seltatra.gaia.naked.victims.android.hardware.display;

import com.seltatra.gaia.naked.utils.NakedUtils;

public class IDisplayManagerN {

    /**
     * android.hardware.display.IDisplayManager
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(
                G.class,
                "android.hardware.display.IDisplayManager"
        );


    }

}
