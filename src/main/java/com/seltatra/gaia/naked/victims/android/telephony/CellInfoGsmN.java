/*
 * Holder G mirrors android.telephony.CellInfoGsm through NakedUtils.nake, exposing a constructor
 * handle and typed handles for its signal-strength and identity fields.
 */
package com.seltatra.gaia.naked.victims.android.telephony;

import android.annotation.TargetApi;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.telephony.CellInfoGsm
 * <p>
 */
@TargetApi(17)
public class CellInfoGsmN {
    /**
     * The outer TargetApi(17) only quiets lint, and the class literals still need API 17 types
     * when G loads.
     */
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class, CellInfoGsm.class);

        public static NakedConstructor<CellInfoGsm> ctor;

        public static NakedObject<CellSignalStrengthGsm> mCellSignalStrengthGsm;

        public static NakedObject<CellIdentityGsm> mCellIdentityGsm;
    }
}
