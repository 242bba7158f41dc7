/*
 * Exposes the static setupDiskCache method of android.view.HardwareRenderer as a NakedStaticMethod
 * returning Void, with the class resolved from its name string.
 */
package com.seltatra.gaia.naked.victims.android.view;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

/**
 * @see android.view.HardwareRenderer
 */
public class HardwareRendererN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.HardwareRenderer");
        /**
         * One File parameter picks the matching signature.
         */
        @NIMethodParams(File.class)
        public static NakedStaticMethod<Void> setupDiskCache;
    }
}
