/*
 * Detects methods whose return type is ParceledListSlice and builds such a slice from a plain list
 * through reflective mirrors.
 */
package com.seltatra.gaia.helper.compat;

import com.seltatra.gaia.naked.victims.android.content.pm.ParceledListSliceN;

import java.lang.reflect.Method;
import java.util.List;

public class ParceledListCompat {
    public static boolean returnsParceledList(Method m) {
        return (m != null) && (m.getReturnType() == ParceledListSliceN.C.ORG_CLASS);
    }

    public static Object createParceledList(List<Object> objs) {
        // If the constructor that takes a list resolved, the slice is built in one step. Otherwise
        // an empty slice is filled item by item with append and then marked as the last slice. An
        // empty input list yields an empty slice on either path.
        if (ParceledListSliceN.CJ18.ctor != null) {
            return ParceledListSliceN.CJ18.ctor.newInstance(objs);
        } else {
            Object realObj = ParceledListSliceN.C.ctor.newInstance();
            for (Object obj : objs) {
                ParceledListSliceN.C.append.call(realObj, obj);
            }
            ParceledListSliceN.C.setLastSlice.call(realObj, true);
            return realObj;
        }
    }
}
