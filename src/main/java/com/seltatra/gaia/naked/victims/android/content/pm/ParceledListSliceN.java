package com.seltatra.gaia.naked.victims.android.content.pm;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.List;

public class ParceledListSliceN {

    /**
     * The empty slice that is filled with append and closed with setLastSlice, used before
     * API 18.
     */
    public static class C {
        public static Class<?> ORG_CLASS = NakedUtils.nake(C.class, "android.content.pm.ParceledListSlice");

        public static NakedConstructor<Object> ctor;
        public static NakedMethod<Boolean> append;
        @NIMethodParams(boolean.class)
        public static NakedMethod<Void> setLastSlice;
    }

    /**
     * From API 18 on, a slice is built from a whole list.
     */
    public static class CJ18 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(CJ18.class, "android.content.pm.ParceledListSlice");

        @NIMethodParams(List.class)
        public static NakedConstructor<Object> ctor;
    }
}
