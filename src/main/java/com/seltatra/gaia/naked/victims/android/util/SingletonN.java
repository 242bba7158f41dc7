/*
 * Reflective handles onto android.util.Singleton, looked up by name: a NakedObject for its
 * instance field and a NakedMethod for its get method.
 */
package com.seltatra.gaia.naked.victims.android.util;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.util.Singleton
 */
public class SingletonN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.util.Singleton");

        public static NakedObject<Object> mInstance;

        public static NakedMethod<Object> get;
    }
}
