/*
 * Builds a java.lang.reflect.Proxy over a base object that implements the given interfaces, or all
 * of the object's interfaces. Every call goes through ProxyInvocationHandler. It looks up a hook
 * by method name, first in this factory's own registry and then in the parent registry. It then
 * runs the hook or forwards to the base object, unwraps reflection exceptions and logs. The own
 * registry is created lazily by addHook or addHooks. Lookup happens on each call, so hooks added
 * after the proxy is built still take effect. A null base object leaves the proxy null.
 */
package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.base.AutoLog;
import com.seltatra.gaia.client.hook.utils.ArgUtils;
import com.seltatra.gaia.genum.AutoLogSetting;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ProxyFactory<T> {

    private static final String TAG = GaiaConstants.getClassTag(ProxyFactory.class);

    private T baseObject;
    private T proxy;

    private HookRegistry hooks;
    /**
     * Held by reference and consulted only when the own registry has no hook under a name, so
     * later changes to it are seen.
     */
    private HookRegistry parentHooks;

    private AutoLogSetting logSetting = AutoLogSetting.OFF;

    public ProxyFactory(T baseObject) {
        this(null, baseObject);
    }

    /**
     * Despite its name, the first argument becomes the base object that calls are forwarded to.
     */
    public ProxyFactory(T proxy, Class<?>... ifaces) {
        this(null, proxy, ifaces);
    }

    public ProxyFactory(HookRegistry parentHooks, T baseObject) {
        // The cast passes a null array, which the main constructor reads as a request to collect
        // all interfaces.
        this(parentHooks, baseObject, (Class<?>[]) null);
    }

    public ProxyFactory(HookRegistry parentHooks, T baseObject, Class<?>... ifaces) {
        {
            // Reads the annotation from the runtime subclass. AnnotatedProxyFactory may replace
            // the value afterwards from its target class.
            AutoLog autoLogAnnotation = getClass().getAnnotation(AutoLog.class);
            if (autoLogAnnotation != null) {
                logSetting = autoLogAnnotation.value();
            }
        }
        this.parentHooks = parentHooks;
        this.hooks = null;
        this.baseObject = baseObject;
        if (baseObject != null) {
            if (ifaces == null) {
                ifaces = ArgUtils.getAllInterfaces(baseObject.getClass());
            }
            // Uses the base object's class loader, so the interfaces must be visible to it.
            proxy = (T) Proxy.newProxyInstance(baseObject.getClass().getClassLoader(), ifaces, new ProxyInvocationHandler());
        } else {
            Logger.log(TAG, "Unable to build ProxyFactory because baseInterface is null", new Object[0]);
        }
    }

    public void setLogSetting(AutoLogSetting setting) {
        this.logSetting = setting;
    }

    public T getProxy() {
        return proxy;
    }

    public T getBaseObject() {
        return baseObject;
    }

    public MethodHook addHook(MethodHook mh) {
        if (hooks == null)
            hooks = new HookRegistry();
        return hooks.addHook(mh);
    }

    public <H extends MethodHook> H getHook(String methodName) {
        // A hook in the own registry shadows a parent hook of the same name.
        MethodHook methodHook = hooks != null ? hooks.getHook(methodName) : null;
        if (methodHook != null) {
            return (H) methodHook;
        }
        // Returns null when neither registry has the name.
        return (parentHooks != null) ? parentHooks.getHook(methodName) : (H) methodHook;
    }

    /**
     * Returns a merged copy. Own hooks are put last and so override parent hooks with the same
     * name, and editing the copy changes neither registry.
     */
    public Map<String, MethodHook> getHooks() {
        Map<String, MethodHook> map = new HashMap<>();
        if (parentHooks != null) {
            map.putAll(parentHooks.getHooks());
        }
        if (hooks != null) {
            map.putAll(hooks.getHooks());
        }
        return map;
    }

    public void addHooks(ProxyFactory that) {
        if (hooks == null)
            hooks = new HookRegistry();
        // Copies the other factory's merged view, including its parent's hooks, into this one,
        // overwriting hooks with the same names.
        hooks.putAllHooks(that.getHooks());
    }

    private class ProxyInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // A local copy, so a per-hook override only affects this call.
            AutoLogSetting logSetting = ProxyFactory.this.logSetting;

            MethodHook mh = getHook(method.getName());
            boolean isHooked = (mh != null) && mh.isEnabled();
            if (isHooked) {
                AutoLogSetting hookLogSetting = mh.getLogSetting();
                if (hookLogSetting != null) {
                    logSetting = hookLogSetting;
                }
            }
            Throwable ex = null;
            Object returnValue = null;
            boolean shouldLog = logSetting.shouldLog(mh);
            String argsLogging = null;
            // The arguments are turned into text before the call, so the log shows them as passed
            // in even if a hook changes args later.
            if (shouldLog) {
                argsLogging = AppInfoUtils.argsToString(args);
            }
            try {
                // A disabled hook, or one whose shouldProxy returns false, leads to a plain
                // reflective call on the base object.
                if (isHooked && mh.shouldProxy(baseObject, method, args)) {
                    returnValue = mh.invokeMethod(baseObject, method, args);
                    returnValue = mh.afterInvoke(baseObject, method, args, returnValue);
                } else {
                    returnValue = method.invoke(baseObject, args);
                }
            } catch (Throwable t) {
                ex = t;
                // Unwrapping one level gives the caller the target's own exception. Rethrowing the
                // wrapper would reach the caller as UndeclaredThrowableException, because the
                // interface methods do not declare it.
                if (ex instanceof InvocationTargetException) {
                    InvocationTargetException ite = (InvocationTargetException) ex;
                    if (ite.getTargetException() != null) {
                        ex = ite.getTargetException();
                    }
                }
                throw ex;
            } finally {
                // The verbose line is always written. The detailed line below only appears when
                // shouldLog is true, tagged PROXIED for hooked calls and NOPROXY otherwise.
                if (ex != null) {
                    Logger.verbose(TAG, "proxy(%s) call method(%s) with args: %s, exp(%s): %s",
                            method.getDeclaringClass().getSimpleName(), method.getName(), args, isHooked ? "proxy" : "", ex);
                } else {
                    Logger.verbose(TAG, "proxy(%s) call method(%s) with args: %s, return(%s): %s",
                            method.getDeclaringClass().getSimpleName(), method.getName(), args, isHooked ? "proxy" : "", returnValue);
                }
                if (shouldLog) {
                    String prefix = isHooked ? "[PROXIED] " : "[NOPROXY] ";
                    if (ex != null) {
                        Logger.error(TAG, prefix + method.getDeclaringClass().getSimpleName() + "." + method.getName() + "(" + argsLogging + ") => ", ex);
                    } else {
                        Logger.log(TAG, new Object[]{prefix, method.getDeclaringClass().getSimpleName(), ".", method.getName(),
                                "(" + argsLogging + ") => ", returnValue});
                    }
                }
            }
            return returnValue;
        }
    }
}
