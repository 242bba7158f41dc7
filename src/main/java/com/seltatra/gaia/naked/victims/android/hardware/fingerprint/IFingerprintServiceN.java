/*
 * Resolves IFingerprintService and its nested Stub by name; Stub's asInterface handle turns an
 * IBinder into the service's IInterface.
 */
package com.seltatra.gaia.naked.victims.android.hardware.fingerprint;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IFingerprintServiceN {


    /**
     * android.hardware.fingerprint.IFingerprintService
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(
                G.class,
                "android.hardware.fingerprint.IFingerprintService"
        );


        /**
         * android.hardware.fingerprint.IFingerprintService$Stub
         */
        public static class Stub {
            /**
             * The $ in the name is the binary-name separator for a nested class; Stub is nested
             * here as well, and each nested holder runs its own nake on first use.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(
                    Stub.class,
                    "android.hardware.fingerprint.IFingerprintService$Stub"
            );

            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;

        }

    }

}
