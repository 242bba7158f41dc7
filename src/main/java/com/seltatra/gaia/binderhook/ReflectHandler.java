package com.seltatra.gaia.binderhook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

public class ReflectHandler extends NamedHandler {

    public ReflectHandler(String name) {
        super(name);
    }

    /**
     * Arguments are passed through ArgUtils.adjustArgs before the reflective call. Any throwable,
     * checked or not, is rethrown unchanged, so callers see reflection's own exceptions as thrown.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            ArgUtils.adjustArgs(args);
            return method.invoke(proxy, args);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable as is, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
