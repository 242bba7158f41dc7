package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.exception.ReflectException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches a private field or method of an object by name, searching its class and superclasses.
 * Each failure is a ReflectException.
 */
public class ReflectUtils {

    private final Object target;

    private ReflectUtils(Object target) {
        this.target = target;
    }

    public static ReflectUtils on(Object target) {
        return new ReflectUtils(target);
    }

    public ReflectUtils set(String name, Object value) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return this;
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Object call(String name, Object[] args) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
