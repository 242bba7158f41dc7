/*
 * Reflective handles for the hidden drop box manager service Binder interface and its Stub.
 * asInterface converts a raw binder for that service into the interface's proxy object.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.os;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IDropBoxManagerServiceN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.os.IDropBoxManagerService");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "com.android.internal.os.IDropBoxManagerService$Stub");

            /**
             * The annotation gives the parameter list, a single IBinder, used to pick the static
             * method overload.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
