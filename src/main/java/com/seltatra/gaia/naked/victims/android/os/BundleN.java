/*
 * Offers two views of Bundle. A.BaseBundle.C looks up mParcelledData on Bundle itself through
 * tryNake, alongside BaseBundleN's lookup on BaseBundle. G exposes the instance methods getIBinder
 * and putIBinder.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class BundleN {
    public static class A {
        public static class BaseBundle {
            public static class C {
                public static NakedObject<Parcel> mParcelledData;
                /**
                 * Targets Bundle.class directly instead of the BaseBundle name used in
                 * BaseBundleN.
                 */
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, Bundle.class);
            }
        }
    }

    public static class G {
        @NIMethodParams(String.class)
        public static NakedMethod<IBinder> getIBinder;

        /**
         * Types are listed in call order, the String key first and then the IBinder value.
         */
        @NIMethodParams({String.class, IBinder.class})
        public static NakedMethod<Void> putIBinder;

        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, Bundle.class);
    }
}
