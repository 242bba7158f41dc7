/*
 * Covers android.os.IUserManager and its Stub, both named by string. Stub declares a static
 * asInterface handle from IBinder to IInterface, and each holder passes itself to nake.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IUserManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.IUserManager");

        public static class Stub {
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.os.IUserManager$Stub");
        }
    }
}
