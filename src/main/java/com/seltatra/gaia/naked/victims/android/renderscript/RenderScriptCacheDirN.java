/*
 * Holder G mirrors android.renderscript.RenderScriptCacheDir by handing G and the target name to
 * NakedUtils.nake. It exposes setupDiskCache as a static-method handle returning Void.
 */
package com.seltatra.gaia.naked.victims.android.renderscript;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

/**
 * Type support for android.renderscript.RenderScriptCacheDir
 * <p>
 */
public class RenderScriptCacheDirN {
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class,"android.renderscript.RenderScriptCacheDir");

        /**
         * Gives File as the only parameter type of setupDiskCache.
         */
        @NIMethodParams( File.class )
        public static NakedStaticMethod<Void> setupDiskCache;
    }
}
