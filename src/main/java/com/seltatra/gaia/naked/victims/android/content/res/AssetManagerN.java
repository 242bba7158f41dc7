/*
 * Holds reflective handles on AssetManager: G passes itself and the class literal to
 * NakedUtils.nake when G is first initialized.
 */
package com.seltatra.gaia.naked.victims.android.content.res;

import android.content.res.AssetManager;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class AssetManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, AssetManager.class);

        public static NakedConstructor<AssetManager> ctor;

        /**
         * The annotation lists String as the only parameter, and results come back typed as
         * Integer.
         */
        @NIMethodParams(String.class)
        public static NakedMethod<Integer> addAssetPath;
    }

}
