package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handle to a static method of a hidden class.
 */
public class NakedStaticMethod<T> {
    private static final String TAG = "NakedStaticMethod";

    private final Method method;

    public NakedStaticMethod(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    /**
     * Calls the method; a failure is logged and gives null.
     */
    public T call(Object... args) {
        try {
            return callWithException(args);
        } catch (Throwable e) {
            Logger.warn(TAG, "call %s failed", method, e);
            return null;
        }
    }

    /**
     * Calls the method and throws what the method threw.
     */
    @SuppressWarnings("unchecked")
    public T callWithException(Object... args) throws Throwable {
        try {
            return (T) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
