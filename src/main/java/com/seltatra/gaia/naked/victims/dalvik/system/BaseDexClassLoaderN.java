/*
 * Reads the hidden pathList field of a BaseDexClassLoader by reflection. Util then turns that
 * field's value into text describing where the loader finds its code.
 */
package com.seltatra.gaia.naked.victims.dalvik.system;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import dalvik.system.BaseDexClassLoader;

public class BaseDexClassLoaderN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, BaseDexClassLoader.class);

        public static NakedObject<Object> pathList;
    }

    public static class Util {

        /**
         * The loader's DexPathList as text: its dex elements and native library directories.
         */
        public static String getPathListStr(BaseDexClassLoader classLoader) {
            // String.valueOf yields the text "null" instead of throwing when the field reads as
            // null.
            return String.valueOf(G.pathList.get(classLoader));
        }
    }
}
