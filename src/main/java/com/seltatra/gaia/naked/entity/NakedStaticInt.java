package com.seltatra.gaia.naked.entity;

import java.lang.reflect.Field;

/**
 * Handle to a static int field of a hidden class.
 */
public class NakedStaticInt extends NakedInt {

    public NakedStaticInt(Field field) {
        super(field);
    }

    public int get() {
        return get(null);
    }

    public void set(int value) {
        set(null, value);
    }
}
