package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Field;

/**
 * Handle to an int instance field of a hidden class.
 */
public class NakedInt {
    private static final String TAG = "NakedInt";

    protected final Field field;

    public NakedInt(Field field) {
        this.field = field;
        field.setAccessible(true);
    }

    public int get(Object obj) {
        try {
            return field.getInt(obj);
        } catch (Exception e) {
            Logger.warn(TAG, "get %s failed", field, e);
            return 0;
        }
    }

    public void set(Object obj, int value) {
        try {
            field.setInt(obj, value);
        } catch (Exception e) {
            Logger.warn(TAG, "set %s failed", field, e);
        }
    }
}
