/*
 * Exposes the static setupDiskCache method of android.view.ThreadedRenderer, taking a File and
 * returning Void, with the class found by name.
 */
package com.seltatra.gaia.naked.victims.android.view;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

/**
 * @see android.view.ThreadedRenderer
 */
public class ThreadedRendererN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.ThreadedRenderer");
        @NIMethodParams(File.class)
        public static NakedStaticMethod<Void> setupDiskCache;
    }
}
