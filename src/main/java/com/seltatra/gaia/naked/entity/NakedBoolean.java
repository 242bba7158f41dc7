package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Field;

/**
 * Handle to a boolean instance field of a hidden class.
 */
public class NakedBoolean {
    private static final String TAG = "NakedBoolean";

    protected final Field field;

    public NakedBoolean(Field field) {
        this.field = field;
        field.setAccessible(true);
    }

    public boolean get(Object obj) {
        try {
            return field.getBoolean(obj);
        } catch (Exception e) {
            Logger.warn(TAG, "get %s failed", field, e);
            return false;
        }
    }

    public void set(Object obj, boolean value) {
        try {
            field.setBoolean(obj, value);
        } catch (Exception e) {
            Logger.warn(TAG, "set %s failed", field, e);
        }
    }
}
