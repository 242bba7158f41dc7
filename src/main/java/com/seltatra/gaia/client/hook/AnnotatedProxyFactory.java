/*
 * Collects the hooks of a proxy factory from a target class named by @ProxyTarget on the concrete
 * subclass. The target's @AutoLog value replaces the factory's log setting. Then every nested
 * class declared directly in the target that is concrete, extends MethodHook and lacks @SkipHook
 * is instantiated and added. installHooks runs last for hooks built in code. It is called from
 * this constructor, so subclass field initializers have not run yet when it executes.
 */
package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.base.AutoLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public abstract class AnnotatedProxyFactory<T> extends ProxyFactory<T> {
    private static final String TAG = GaiaConstants.getClassTag(AnnotatedProxyFactory.class);

    public AnnotatedProxyFactory(T baseObject) {
        super(baseObject);

        // Get hooks from annotated class
        ProxyTarget proxyTargetAnnotation = this.getClass().getAnnotation(ProxyTarget.class);
        if (proxyTargetAnnotation != null) {
            Class<?> target = proxyTargetAnnotation.value();
            AutoLog autoLogAnnotation = target.getAnnotation(AutoLog.class);
            if (autoLogAnnotation != null) {
                setLogSetting(autoLogAnnotation.value());
            }
            for (Class<?> clazz : target.getDeclaredClasses()) {
                if (Modifier.isAbstract(clazz.getModifiers()))
                    continue;
                if (!MethodHook.class.isAssignableFrom(clazz))
                    continue;
                if (clazz.getAnnotation(SkipHook.class) != null)
                    continue;

                installHook(clazz);
            }
        }

        // Get hooks from programaticly defined class
        installHooks();
    }

    private void installHook(Class<?> clazz) {
        try {
            // Only the first declared constructor is used. A no-argument one is called bare; any
            // other gets this factory as its single argument. Any failure aborts the whole factory
            // construction with a RuntimeException.
            Constructor<?> c = clazz.getDeclaredConstructors()[0];
            if (!c.isAccessible())
                c.setAccessible(true);
            MethodHook mh = (c.getParameterTypes().length == 0) ? (MethodHook) c.newInstance() : (MethodHook) c.newInstance(this);

            addHook(mh);
        } catch (Throwable t) {
            throw new RuntimeException("Unable to instance Hook : " + clazz + " : " + t.getMessage());
        }
    }

    protected abstract void installHooks();
}
