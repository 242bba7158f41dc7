/*
 * Exposes CompatibilityInfo, which is named only by string, through holder G, and caches its
 * default instance in Util.
 */
package com.seltatra.gaia.naked.victims.android.content.res;

import android.content.pm.ApplicationInfo;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class CompatibilityInfoN {

    public static class Util {
        /**
         * Read once, when Util is first touched; reading G's field initializes G first, so G's
         * nake call has already run by then.
         */
        public static Object DEFAULT_COMPATIBILITY_INFO
                = G.DEFAULT_COMPATIBILITY_INFO.get();
    }


    /**
     * android.content.res.CompatibilityInfo
     */
    public static class G {
         public static Class<?> ORG_CLASS = NakedUtils.nake(
                 G.class,
                 "android.content.res.CompatibilityInfo"
         );

        public static NakedStaticObject<Object> DEFAULT_COMPATIBILITY_INFO;

        /**
         * Raw constructor handle whose parameters are ApplicationInfo, int, int and boolean, in
         * that order.
         */
        @NIMethodParams({ApplicationInfo.class, int.class, int.class, boolean.class})
        public static NakedConstructor ctor;
    }

}
