/*
 * Mirrors the framework ReferrerIntent class and exposes its (Intent, String) constructor, with
 * the new object typed as an Intent.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.content;

import android.content.Intent;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ReferrerIntentN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.content.ReferrerIntent");
        /**
         * The two listed classes select the constructor overload by its exact parameter types.
         */
        @NIMethodParams({Intent.class, String.class})
        public static NakedConstructor<Intent> ctor;
    }
}
