/*
 * Installs hooks for three wake-lock methods of the power service. The two acquire hooks call
 * their parent hook and catch what it throws. A SecurityException from the service, which arrives
 * wrapped in InvocationTargetException, becomes a return value of 0. Other failures go back to the
 * caller. updateWakeLockWorkSource is given a fixed result of 0.
 */
package com.seltatra.gaia.client.e.d.power;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ArgFilterHook;
import com.seltatra.gaia.client.hook.ArgValueHook;
import com.seltatra.gaia.client.hook.ConstantResultHook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PowerProxy extends AnnotatedProxyFactory<IInterface> {
    public PowerProxy(IInterface base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        // Wraps the ArgValueHook for String rank 2 so that a rejected call yields 0 instead of
        // failing.
        addHook(new ArgValueHook("acquireWakeLock", 2) {
            @Override
            public Object invokeMethod(Object proxy, Method method, Object... args) throws Throwable {
                // Only InvocationTargetException is inspected, and anything else is rethrown as it
                // is.
                try {
                    return super.invokeMethod(proxy, method, args);
                } catch (Throwable t) {
                    if (t instanceof InvocationTargetException) {
                        return handleSecurityException((InvocationTargetException) t);
                    }
                    throw t;
                }
            }
        });

        // Same handling as acquireWakeLock, built on an argument filter rather than an indexed
        // argument hook.
        addHook(new ArgFilterHook("acquireWakeLockWithUid") {
            @Override
            public Object invokeMethod(Object proxy, Method method, Object... args) throws Throwable {
                try {
                    return super.invokeMethod(proxy, method, args);
                } catch (Throwable t) {
                    if (t instanceof InvocationTargetException) {
                        return handleSecurityException((InvocationTargetException) t);
                    }
                    throw t;
                }
            }
        });

        addHook(new ConstantResultHook("updateWakeLockWorkSource", 0));
    }

    // A SecurityException from the wrapped call yields 0; any other cause is rethrown.
    private Object handleSecurityException(InvocationTargetException e) {
        // The boxed Integer 0 is returned in place of the denied result.
        if (e.getCause() instanceof SecurityException) {
            return 0;
        }
        // The cause is rethrown rather than its wrapper, so callers see the service's own
        // exception type.
        throw sneakyThrow(e.getCause());
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed there.
        // The declared return type lets callers write throw sneakyThrow(...) as a statement that
        // ends the method.
        throw (T) thrown;
    }
}
