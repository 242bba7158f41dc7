package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

/**
 * Passes the arguments through ArgUtils.replaceLastPackageArg in place, then defers to NamedHook
 * for the proxy decision.
 */
public class ArgFilterHook extends NamedHook{

    public ArgFilterHook(String methodName) {
        super(methodName);
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        ArgUtils.replaceLastPackageArg(params);

        return super.shouldProxy(receiver, method, params);
    }
}
