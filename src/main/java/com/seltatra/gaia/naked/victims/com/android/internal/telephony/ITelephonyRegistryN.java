/*
 * Mirrors the hidden telephony registry interface and its Stub, and exposes
 * Stub.asInterface(IBinder) as an IInterface-returning static call.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ITelephonyRegistryN {
    public static class G {
        /**
         * This is resolved separately from Stub's ORG_CLASS, because each nested holder runs its
         * own static initializer.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.telephony.ITelephonyRegistry");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class,
                    "com.android.internal.telephony.ITelephonyRegistry$Stub");
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
