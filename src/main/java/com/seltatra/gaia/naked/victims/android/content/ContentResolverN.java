package com.seltatra.gaia.naked.victims.android.content;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContentResolverN {

    /**
     * The resolver of an application context (ContextImpl's ApplicationContentResolver).
     */
    public static class A {
        public static class ContextImpl {

            /**
             * From API 18 on, the resolver keeps the package it speaks for in mPackageName, a
             * member of android.content.ContentResolver.
             */
            public static class J18 {
                public static Class<?> ORG_CLASS = NakedUtils.nake(J18.class, "android.content.ContentResolver");

                public static NakedObject<String> mPackageName;
            }
        }
    }
}
