/*
 * Reads and writes IBinder values in a Bundle across API levels, using the public Bundle methods
 * from API 18 and reflective accessors below that. It also resets a bundle's parcelled data by
 * putting a fresh parcel in its place.
 */
package com.seltatra.gaia.helper.compat;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.seltatra.gaia.naked.victims.android.os.BaseBundleN;
import com.seltatra.gaia.naked.victims.android.os.BundleN;

public class BundleCompat {

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= 18) {
            return bundle.getBinder(key);
        } else {
            return BundleN.G.getIBinder.call(bundle, key);
        }
    }

    public static void putBinder(Bundle bundle, String key, IBinder v) {
        if (Build.VERSION.SDK_INT >= 18) {
            bundle.putBinder(key, v);
        } else {
            BundleN.G.putIBinder.call(bundle, key, v);
        }
    }

    /**
     * Builds a parcel that holds a single int 0 and rewinds it to position 0 so it is read from
     * the start. It then stores that parcel in the bundle's mParcelledData field through whichever
     * reflective mirror resolved.
     */
    public static void clearParcelledData(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        // The first mirror is tried first; if its class did not resolve, the mirror nested under
        // BundleN is used instead.
        if (BaseBundleN.C.ORG_CLASS != null) {
            Parcel oldParcel = BaseBundleN.C.mParcelledData.get(bundle);
            if (oldParcel != null) {
                // The previous parcel goes back to the pool before the field is overwritten.
                oldParcel.recycle();
            }
            BaseBundleN.C.mParcelledData.set(bundle, parcel);
        } else if (BundleN.A.BaseBundle.C.ORG_CLASS != null) {
            Parcel oldParcel = BundleN.A.BaseBundle.C.mParcelledData.get(bundle);
            if (oldParcel != null) {
                oldParcel.recycle();
            }
            BundleN.A.BaseBundle.C.mParcelledData.set(bundle, parcel);
        }
    }

}
