/*
 * Gives two holders for DdmHandleAppName whose setAppName signatures differ; each resolves the
 * class separately, and only when that holder is first used.
 */
package com.seltatra.gaia.naked.victims.android.ddm;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class DdmHandleAppNameN {

    public static class J17 {

        public static Class<?> ORG_CLASS =
                NakedUtils.nake(J17.class, "android.ddm.DdmHandleAppName");

        /**
         * This variant takes the name plus an int.
         */
        @NIMethodParams({String.class, int.class})
        public static NakedStaticMethod<Void> setAppName;

    }


    public static class _J16 {
        /**
         * android.ddm.DdmHandleAppName
         */
        public static Class<?> ORG_CLASS =
                NakedUtils.nake(_J16.class, "android.ddm.DdmHandleAppName");

        /**
         * Same method taking the name only; the parameter list is what tells it apart from the J17
         * holder's.
         */
        @NIMethodParams(String.class)
        public static NakedStaticMethod<Void> setAppName;
    }


}
