/*
 * Exposes the static screenshot method of android.view.SurfaceControl that returns a Bitmap,
 * looked up by class name.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.graphics.Bitmap;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class SurfaceControlN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class,
                "android.view.SurfaceControl");

        /**
         * The two int parameter types select the two-int signature.
         */
        @NIMethodParams({int.class,int.class})
        public static NakedStaticMethod<Bitmap> screenshot;
    }
}
