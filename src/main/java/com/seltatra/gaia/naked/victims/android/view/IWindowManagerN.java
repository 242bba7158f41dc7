/*
 * Resolves android.view.IWindowManager and its nested Stub by name and exposes Stub.asInterface,
 * which takes an IBinder and yields an IInterface.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.view.IWindowManager
 */
public class IWindowManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.IWindowManager");

        public static class Stub {
            /**
             * Stub is looked up through the $ binary name of the nested class, and its own static
             * initializer runs only when Stub itself is first used.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.view.IWindowManager$Stub");
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
