/*
 * Holds a handle to the static asInterface method of the device policy manager's AIDL Stub, the
 * call that turns an IBinder into the IInterface callers use.
 */
package com.seltatra.gaia.naked.victims.android.app.admin;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IDevicePolicyManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class,
                "android.app.admin.IDevicePolicyManager");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class,
                    "android.app.admin.IDevicePolicyManager$Stub");

            /**
             * The annotation records IBinder as this handle's single parameter type.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;

        }

    }

}
