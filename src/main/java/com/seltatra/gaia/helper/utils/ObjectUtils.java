package com.seltatra.gaia.helper.utils;

public class ObjectUtils {

    /**
     * Equal when both are null or a.equals(b).
     */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
