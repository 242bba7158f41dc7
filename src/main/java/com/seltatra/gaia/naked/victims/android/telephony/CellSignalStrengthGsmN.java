/*
 * Holder G mirrors android.telephony.CellSignalStrengthGsm through NakedUtils.nake, exposing a
 * constructor handle and int handles for signal strength and bit error rate.
 */
package com.seltatra.gaia.naked.victims.android.telephony;

import android.annotation.TargetApi;
import android.telephony.CellSignalStrengthGsm;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.telephony.CellSignalStrengthGsm
 * <p>
 */
@TargetApi(17)
public class CellSignalStrengthGsmN {
    /**
     * TargetApi(17) on the outer class silences lint only, so loading G still requires
     * CellSignalStrengthGsm to exist.
     */
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class, CellSignalStrengthGsm.class);

        public static NakedConstructor<CellSignalStrengthGsm> ctor;

        public static NakedInt mSignalStrength;

        public static NakedInt mBitErrorRate;
    }
}
