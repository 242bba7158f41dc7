package com.seltatra.gaia.naked.victims.android.content;

import com.seltatra.gaia.naked.utils.NakedUtils;

public class IClipboardN {
    public static class G {
        /**
         * Resolved by a name string because IClipboard is not a public SDK class.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.IClipboard");
    }
}
