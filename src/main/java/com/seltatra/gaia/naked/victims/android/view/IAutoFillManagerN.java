/*
 * Reflective handles for the autofill manager Binder interface, which lives in
 * android.view.autofill, and its Stub. asInterface converts a raw binder for that service into the
 * interface's proxy.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IAutoFillManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.autofill.IAutoFillManager");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.view.autofill.IAutoFillManager$Stub");

            /**
             * The annotation gives the parameter list, a single IBinder, used to pick the static
             * method.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
