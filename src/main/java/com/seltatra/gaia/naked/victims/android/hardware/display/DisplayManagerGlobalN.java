/*
 * Reaches DisplayManagerGlobal by name through a static getInstance handle and a field handle for
 * mDm, typed as IInterface.
 */
package com.seltatra.gaia.naked.victims.android.hardware.display;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class DisplayManagerGlobalN {



    /**
     * android.hardware.display.DisplayManagerGlobal
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class,
                "android.hardware.display.DisplayManagerGlobal");


        /**
         * There is no NIMethodParams here, so no parameter types are listed, and the result is
         * typed only as Object.
         */
        public static NakedStaticMethod<Object> getInstance;

        public static NakedObject<IInterface > mDm;
    }


}
