package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

/**
 * Puts the host package into the first String argument through ArgUtils.replaceFirstPackageArg
 * before the usual NamedHook decision, so that decision sees the changed arguments.
 */
public class ArgCleanupHook extends NamedHook {

    public ArgCleanupHook(String methodName) {
        super(methodName);
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        ArgUtils.replaceFirstPackageArg(params);

        return super.shouldProxy(receiver, method, params);
    }
}
