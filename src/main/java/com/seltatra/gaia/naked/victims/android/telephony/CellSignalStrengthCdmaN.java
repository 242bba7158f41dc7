/*
 * Holder G mirrors android.telephony.CellSignalStrengthCdma through NakedUtils.nake, exposing a
 * constructor handle and int handles for its five CDMA and EVDO fields.
 */
package com.seltatra.gaia.naked.victims.android.telephony;

import android.annotation.TargetApi;
import android.telephony.CellSignalStrengthCdma;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.telephony.CellSignalStrengthCdma
 * <p>
 */
@TargetApi(17)
public class CellSignalStrengthCdmaN {
    /**
     * As with the other telephony mirrors, TargetApi(17) only quiets lint and does not guard
     * loading of G.
     */
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class, CellSignalStrengthCdma.class);

        public static NakedConstructor<CellSignalStrengthCdma> ctor;

        public static NakedInt mCdmaDbm;

        public static NakedInt mCdmaEcio;

        public static NakedInt mEvdoDbm;

        public static NakedInt mEvdoEcio;

        public static NakedInt mEvdoSnr;

    }
}
