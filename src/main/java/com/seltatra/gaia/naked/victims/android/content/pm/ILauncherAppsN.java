/*
 * Declares a reflective holder for the hidden ILauncherApps.Stub class, exposing its static
 * asInterface method as a NakedStaticMethod returning IInterface.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.content.pm.ILauncherApps
 */
public class ILauncherAppsN {

    public static class G {

        /**
         * @see android.content.pm.ILauncherApps.Stub
         */
        public final static class Stub {
            /**
             * The target is named by string because ILauncherApps.Stub is not in the public SDK
             * and cannot be written as a class literal.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.content.pm.ILauncherApps$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }

}
