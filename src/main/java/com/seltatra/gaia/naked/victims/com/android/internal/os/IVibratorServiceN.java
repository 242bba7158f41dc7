/*
 * Mirrors the vibrator service interface and its Stub, and exposes Stub.asInterface so that an
 * IBinder can be turned into an IInterface by reflection.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.os;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IVibratorServiceN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.IVibratorService");

        public static class Stub {
            /**
             * This resolves against the android.os class name, not the package this mirror lives
             * in.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.os.IVibratorService$Stub");
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;

        }

    }
}
