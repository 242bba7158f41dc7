/*
 * Exposes the mBatteryStats instance field of android.os.health.SystemHealthManager, typed as
 * IInterface, with the class named by string.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class SystemHealthManagerN {
    public static class G {
        public static NakedObject<IInterface> mBatteryStats;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.health.SystemHealthManager");
    }
}
