/*
 * Reflective handles for entries of the platform's internal styleable resources, which are not
 * reachable from the public SDK. Each int array holds a styleable's attribute ids. Each int next
 * to it is an index into a TypedArray obtained with that array.
 */
package com.seltatra.gaia.naked.victims.com.android.internal;

import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * The platform's internal resource ids, com.android.internal.R.
 */
public class RN {

    public static class G {

        public static class styleable {
            public static Class<?> ORG_CLASS = NakedUtils.nake(styleable.class, "com.android.internal.R$styleable");

            /**
             * Attribute ids for window styling. The three Window_ indexes below read translucency,
             * floating state and wallpaper display from a TypedArray obtained with this array.
             */
            public static NakedStaticObject<int[]> Window;
            public static NakedStaticInt Window_windowIsTranslucent;
            public static NakedStaticInt Window_windowIsFloating;
            public static NakedStaticInt Window_windowShowWallpaper;

            /**
             * Attribute ids of an account authenticator's metadata. The AccountAuthenticator_
             * indexes below select its type, label, icons, preferences and custom-token flag from
             * the resulting TypedArray.
             */
            public static NakedStaticObject<int[]> AccountAuthenticator;
            public static NakedStaticInt AccountAuthenticator_accountType;
            public static NakedStaticInt AccountAuthenticator_label;
            public static NakedStaticInt AccountAuthenticator_icon;
            public static NakedStaticInt AccountAuthenticator_smallIcon;
            public static NakedStaticInt AccountAuthenticator_accountPreferences;
            public static NakedStaticInt AccountAuthenticator_customTokens;
        }
    }
}
