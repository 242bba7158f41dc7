/*
 * Covers android.net.wifi.IWifiManager and its nested Stub by string name. Stub's asInterface
 * handle takes an IBinder and yields the IInterface proxy, and each holder resolves its own target
 * through nake.
 */
package com.seltatra.gaia.naked.victims.android.net.wifi;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IWifiManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.net.wifi.IWifiManager");

        public static class Stub {
            /**
             * Declares asInterface's parameter list as one IBinder.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.net.wifi.IWifiManager$Stub");
        }
    }
}
