/*
 * Before the NamedHook decision, it rewrites the int argument at a fixed index to getAppUid() when
 * it equals the current or target user id. The cast throws if that argument is null or not an
 * Integer.
 */
package com.seltatra.gaia.client.hook;

import java.lang.reflect.Method;

public class UidCheckHook extends NamedHook {

    private final int argIndex;

    public UidCheckHook(String methodName, int argIndex) {
        super(methodName);
        this.argIndex = argIndex;
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        // 修改uid
        int uid = (int) params[argIndex];
        // Any other value passes through unchanged.
        if (uid == getCurrentUserId() || uid == getTargetUserId()) {
            params[argIndex] = getAppUid();
        }
        return super.shouldProxy(receiver, method, params);
    }
}
