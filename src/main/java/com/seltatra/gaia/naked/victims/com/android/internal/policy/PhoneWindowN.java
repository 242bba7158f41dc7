package com.seltatra.gaia.naked.victims.com.android.internal.policy;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class PhoneWindowN {

    /**
     * PhoneWindow's own cached window manager, kept in its nested WindowManagerHolder. The class
     * is absent where PhoneWindow lives in another package, and then this holder stays empty.
     */
    public static class C {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "com.android.internal.policy.PhoneWindow$WindowManagerHolder");

        public static NakedStaticObject<IInterface> sWindowManager;
    }
}
