/*
 * Exposes the static setArgV0 method, which takes a String and returns nothing, through G. G binds
 * to android.os.Process by class literal rather than by name.
 */
package com.seltatra.gaia.naked.victims.android.os;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ProcessN {
    public static class G {
        @NIMethodParams(String.class)
        public static NakedStaticMethod<Void> setArgV0;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, android.os.Process.class);
    }
}
