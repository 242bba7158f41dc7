/*
 * Mirrors the hidden telephony service interface and its Stub. Given the service IBinder,
 * Stub.asInterface returns the interface as an IInterface.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ITelephonyN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.telephony.ITelephony");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class,
                    "com.android.internal.telephony.ITelephony$Stub");
            /**
             * Listing only IBinder.class selects the one-parameter asInterface overload.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
