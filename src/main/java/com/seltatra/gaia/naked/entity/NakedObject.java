/*
 * Wraps one reflected field, made accessible once when the handle is built, and reads or writes it
 * on a given object. Failures are logged and swallowed, so get gives null and set just returns.
 */
package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Field;

/**
 * Handle to an instance field of a hidden class.
 */
public class NakedObject<T> {
    private static final String TAG = "NakedObject";

    protected final Field field;

    public NakedObject(Field field) {
        this.field = field;
        field.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            // A primitive field comes back boxed.
            return (T) field.get(obj);
        } catch (Exception e) {
            Logger.warn(TAG, "get %s failed", field, e);
            return null;
        }
    }

    public void set(Object obj, T value) {
        try {
            field.set(obj, value);
        } catch (Exception e) {
            Logger.warn(TAG, "set %s failed", field, e);
        }
    }

    /**
     * The declared type of the field.
     */
    public Class<?> type() {
        return field.getType();
    }
}
