package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Constructor;

/**
 * Handle to a constructor of a hidden class; its field is named ctor.
 */
public class NakedConstructor<T> {
    private static final String TAG = "NakedConstructor";

    private final Constructor<?> constructor;

    public NakedConstructor(Constructor<?> constructor) {
        this.constructor = constructor;
        constructor.setAccessible(true);
    }

    /**
     * Creates an instance; a failure is logged and gives null.
     */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            Logger.warn(TAG, "new %s failed", constructor, e);
            return null;
        }
    }
}
