/*
 * Holds reflective handles on ClipboardManager in two variants: O26 declares an instance field
 * handle, and _N24 declares a static field handle and a static method handle, each typed
 * IInterface.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.ClipboardManager;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ClipboardManagerN {
    public static class O26 {
        /**
         * The holder class is passed to nake together with ClipboardManager. The handle fields
         * below are never assigned in this code.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, ClipboardManager.class);

        public static NakedObject<IInterface> mService;
    }

    public static class _N24 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_N24.class, ClipboardManager.class);

        public static NakedStaticObject<IInterface> sService;

        public static NakedStaticMethod<IInterface> getService;
    }
}
