/*
 * Exposes the static setupDiskCache method of android.renderscript.RenderScript, returning Void,
 * with the target given as a class literal.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.renderscript.RenderScript;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

/**
 * @see android.renderscript.RenderScript
 */
public class RenderScriptN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, RenderScript.class);
        /**
         * The File parameter type selects the signature to bind.
         */
        @NIMethodParams(File.class)
        public static NakedStaticMethod<Void> setupDiskCache;
    }
}
