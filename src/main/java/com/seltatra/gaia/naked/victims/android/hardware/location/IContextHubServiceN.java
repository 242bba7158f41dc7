package com.seltatra.gaia.naked.victims.android.hardware.location;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IContextHubServiceN {

    /**
     * The context hub service is absent on older platforms, so both mirrors use tryNake and stay
     * empty there.
     */
    public static class C {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.hardware.location.IContextHubService");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.tryNake(Stub.class, "android.hardware.location.IContextHubService$Stub");

            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
