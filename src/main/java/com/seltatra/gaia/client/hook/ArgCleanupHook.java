package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

/**
 * Empties the argument array through ArgUtils.cleanup before the usual NamedHook decision, so that
 * decision sees the cleaned arguments.
 */
public class ArgCleanupHook extends NamedHook {

    public ArgCleanupHook(String methodName) {
        super(methodName);
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        ArgUtils.cleanup(params);

        return super.shouldProxy(receiver, method, params);
    }
}
