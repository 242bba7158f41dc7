/*
 * Reflective handles for the hidden SMS Binder interface and its Stub. asInterface converts a raw
 * binder for that service into the interface's proxy object.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ISmsN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.telephony.ISms");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "com.android.internal.telephony.ISms$Stub");

            /**
             * The annotation gives the parameter list, a single IBinder, used to pick the static
             * method.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
