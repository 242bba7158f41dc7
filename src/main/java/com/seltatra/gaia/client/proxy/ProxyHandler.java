package com.seltatra.gaia.client.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler of a content provider proxy: each call's arguments go through processArgs,
 * then the call goes on to the real provider. The provider's own exception reaches the caller
 * unwrapped.
 */
public abstract class ProxyHandler implements InvocationHandler {

    private final Object base;
    private final String name;

    public ProxyHandler(Object base, String name) {
        this.base = base;
        this.name = name;
    }

    /**
     * Rewrites the arguments in place before the call.
     */
    protected abstract void processArgs(Method method, Object... args);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        processArgs(method, args);
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException() != null ? e.getTargetException() : e;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
