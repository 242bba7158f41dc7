/*
 * Mirrors the hidden ISub telephony interface under an L21 holder instead of G, with
 * Stub.asInterface turning an IBinder into an IInterface.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ISubN {
    public static class L21 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, "com.android.internal.telephony.ISub");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class,
                    "com.android.internal.telephony.ISub$Stub");
            /**
             * The field has no initializer here, so it stays null until something assigns it.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
