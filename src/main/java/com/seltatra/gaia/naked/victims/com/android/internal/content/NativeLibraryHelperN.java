/*
 * Mirrors the framework native-library helper. Handle.create builds a handle from a File, and that
 * handle is the first argument of both Integer-returning static calls in L21.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.content;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

public class NativeLibraryHelperN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.content.NativeLibraryHelper");
    }

    public static class L21 {
        /**
         * This is the same target name as in G, and each holder resolves it in its own
         * initializer.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, "com.android.internal.content.NativeLibraryHelper");
        /**
         * The first parameter is given as the mirror L21.Handle rather than as a framework type.
         */
        @NIMethodParams({L21.Handle.class, File.class, String.class})
        public static NakedStaticMethod<Integer> copyNativeBinaries;
        @NIMethodParams({L21.Handle.class, String[].class})
        public static NakedStaticMethod<Integer> findSupportedAbi;

        public static class Handle {
            public static Class<?> ORG_CLASS = NakedUtils.nake(L21.Handle.class,
                    "com.android.internal.content.NativeLibraryHelper$Handle");
            /**
             * The handle comes back as a plain Object, which the two L21 calls then take as their
             * Handle argument.
             */
            @NIMethodParams(File.class)
            public static NakedStaticMethod<Object> create;
        }

    }
}
