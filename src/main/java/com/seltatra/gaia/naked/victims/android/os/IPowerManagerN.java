/*
 * Names android.os.IPowerManager and its nested Stub by string. The asInterface handle on Stub
 * accepts an IBinder and returns the IInterface, and each holder resolves its own target with
 * nake.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IPowerManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.IPowerManager");

        public static class Stub {
            /**
             * Records the single IBinder parameter of asInterface.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.os.IPowerManager$Stub");
        }
    }
}
