/*
 * Holder G mirrors android.telephony.NeighboringCellInfo through NakedUtils.nake, exposing int
 * handles for mRssi, mLac and mCid. Unlike the other telephony mirrors, it carries no TargetApi
 * mark and no constructor handle.
 */
package com.seltatra.gaia.naked.victims.android.telephony;

import android.telephony.NeighboringCellInfo;

import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.telephony.NeighboringCellInfo
 * <p>
 */
public class NeighboringCellInfoN {

    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class, NeighboringCellInfo.class);

        public static NakedInt mRssi;

        public static NakedInt mLac;

        public static NakedInt mCid;
    }
}
