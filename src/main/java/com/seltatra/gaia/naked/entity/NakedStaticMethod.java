package com.seltatra.gaia.naked.entity;

import java.lang.reflect.Method;

/**
 * Handle to a static method of a hidden class.
 */
public class NakedStaticMethod<T> {

    private final NakedMethod<T> method;

    public NakedStaticMethod(Method method) {
        this.method = new NakedMethod<>(method);
    }

    /**
     * Calls the method; a failure is logged and gives null.
     */
    public T call(Object... args) {
        return method.call(null, args);
    }

    /**
     * Calls the method and throws what the method threw.
     */
    public T callWithException(Object... args) throws Throwable {
        return method.callWithException(null, args);
    }
}
