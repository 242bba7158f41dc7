/*
 * Gives access to the Parcel held in the mParcelledData instance field of android.os.BaseBundle,
 * resolving the class by name through tryNake instead of nake.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.Parcel;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class BaseBundleN {
    public static class C {
        public static NakedObject<Parcel> mParcelledData;
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.os.BaseBundle");
    }
}
