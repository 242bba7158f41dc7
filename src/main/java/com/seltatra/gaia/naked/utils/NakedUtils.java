/*
 * Binds mirror holder classes to hidden platform classes by reflection. nake looks up the target
 * class, then for each static field of the holder picks a handle kind by the field's declared type
 * and fills it with the target's member of the same name. Method and constructor handles take
 * their parameter types from the field's marks, where a holder class is swapped for the class it
 * mirrors. Holders call nake from the initializer of ORG_CLASS, their first static field, so the
 * handles are set while the holder class initializes; any failure only leaves that one field null.
 */
package com.seltatra.gaia.naked.utils;

import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.entity.NakedBoolean;
import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodNakedParams;
import com.seltatra.gaia.naked.marks.NIMethodParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fills a mirror holder: each static field of a Naked type gets a handle to the member of the
 * mirrored class that bears its name. A field whose member is missing stays null.
 */
public class NakedUtils {
    private static final String TAG = "NakedUtils";

    /**
     * Mirrors the named class; logs and gives null when the class is absent.
     */
    public static Class<?> nake(Class<?> holder, String className) {
        try {
            // Class.forName initializes the target class. A missing class lands in the catch, and
            // then no handle field of the holder is touched.
            return nake(holder, Class.forName(className));
        } catch (Throwable e) {
            Logger.warn(TAG, "nake %s failed", className, e);
            return null;
        }
    }

    /**
     * Like {@link #nake(Class, String)}, for a class that may be absent on this platform.
     */
    public static Class<?> tryNake(Class<?> holder, String className) {
        try {
            return nake(holder, Class.forName(className));
        } catch (Throwable e) {
            // Same lookup as above without the warning, for classes expected to be missing on some
            // platforms.
            return null;
        }
    }

    public static Class<?> tryNake(Class<?> holder, Class<?> target) {
        return nake(holder, target);
    }

    public static Class<?> nake(Class<?> holder, Class<?> target) {
        // getDeclaredFields lists only the holder's own fields, not inherited ones and not those
        // of nested holders, which fill themselves.
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // handleFor gives null for a field of any other type, ORG_CLASS included, so such
                // fields are left as they are.
                Object handle = handleFor(field, target);
                if (handle != null) {
                    field.setAccessible(true);
                    field.set(null, handle);
                }
            } catch (Throwable e) {
                // A missing member or mark class is expected across platform versions, so it is
                // logged at debug level and the loop goes on with the next field.
                Logger.debug(TAG, "%s.%s not found", target.getName(), field.getName());
            }
        }
        return target;
    }

    private static Object handleFor(Field field, Class<?> target) throws Exception {
        Class<?> type = field.getType();
        String name = field.getName();
        // Types are compared exactly, so a field declared as a subclass or superclass of a handle
        // type gets nothing.
        if (type == NakedObject.class) {
            return new NakedObject<>(findField(target, name));
        } else if (type == NakedStaticObject.class) {
            return new NakedStaticObject<>(findField(target, name));
        } else if (type == NakedInt.class) {
            return new NakedInt(findField(target, name));
        } else if (type == NakedStaticInt.class) {
            return new NakedStaticInt(findField(target, name));
        } else if (type == NakedBoolean.class) {
            return new NakedBoolean(findField(target, name));
        } else if (type == NakedMethod.class) {
            return new NakedMethod<>(findMethod(target, name, paramTypes(field)));
        } else if (type == NakedStaticMethod.class) {
            return new NakedStaticMethod<>(findMethod(target, name, paramTypes(field)));
        } else if (type == NakedConstructor.class) {
            return new NakedConstructor<>(findConstructor(target, paramTypes(field)));
        }
        return null;
    }

    /**
     * The parameter types the field's mark gives, or null when it has none.
     */
    private static Class<?>[] paramTypes(Field field) throws Exception {
        // This mark wins over NIMethodNakedParams when a field has both.
        NIMethodParams params = field.getAnnotation(NIMethodParams.class);
        if (params != null) {
            Class<?>[] types = params.value().clone();
            for (int i = 0; i < types.length; i++) {
                types[i] = mirrored(types[i]);
            }
            return types;
        }
        NIMethodNakedParams names = field.getAnnotation(NIMethodNakedParams.class);
        if (names != null) {
            Class<?>[] types = new Class<?>[names.value().length];
            for (int i = 0; i < types.length; i++) {
                // A name that cannot be loaded throws out of paramTypes, so the handle for this
                // field stays null.
                types[i] = Class.forName(names.value()[i]);
            }
            return types;
        }
        return null;
    }

    /**
     * A mirror holder in a parameter list stands for the class it mirrors.
     */
    private static Class<?> mirrored(Class<?> type) {
        try {
            // A type without ORG_CLASS, such as IBinder or int, throws NoSuchFieldException here
            // and is returned as it is.
            Field org = type.getDeclaredField("ORG_CLASS");
            if (Modifier.isStatic(org.getModifiers())) {
                org.setAccessible(true);
                // Reading ORG_CLASS initializes the holder if it has not run yet, which fills that
                // holder's own handles first. Example: CreateServiceData.class in a mark becomes
                // the class nake returned for it. If that class was absent, ORG_CLASS is null, the
                // holder type comes back unchanged and the method lookup then fails.
                Object value = org.get(null);
                if (value instanceof Class) {
                    return (Class<?>) value;
                }
            }
        } catch (Throwable ignored) {
        }
        return type;
    }

    /**
     * With no parameter types, the no-argument constructor, or else the first one declared.
     */
    private static Constructor<?> findConstructor(Class<?> target, Class<?>[] params)
            throws NoSuchMethodException {
        if (params != null) {
            return target.getDeclaredConstructor(params);
        }
        try {
            return target.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            // An interface declares no constructors, so this index throws and the caller leaves
            // the field null.
            return target.getDeclaredConstructors()[0];
        }
    }

    private static Field findField(Class<?> target, String name) throws NoSuchFieldException {
        // Walks up from the target to Object; fields declared on interfaces are not searched.
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * With no parameter types, the first method of that name, looking up through the supers.
     */
    private static Method findMethod(Class<?> target, String name, Class<?>[] params)
            throws NoSuchMethodException {
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            if (params != null) {
                try {
                    return c.getDeclaredMethod(name, params);
                } catch (NoSuchMethodException ignored) {
                }
            } else {
                // getDeclaredMethods has no set order, so among overloads the one picked is not
                // fixed; a mark selects one exactly.
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name)) {
                        return m;
                    }
                }
            }
        }
        // Only the target's direct interfaces are searched here, each one recursively through its
        // own superinterfaces.
        for (Class<?> c : target.getInterfaces()) {
            try {
                return findMethod(c, name, params);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
