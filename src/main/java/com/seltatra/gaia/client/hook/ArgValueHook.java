package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

/**
 * Lets ArgUtils.replaceNthPackageArg rewrite the String argument of a fixed rank (counted from 1
 * among the String arguments) before NamedHook decides.
 */
public class ArgValueHook extends NamedHook {

    private int argIndex;
    public ArgValueHook(String methodName, int index) {
        super(methodName);
        this.argIndex = index;
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {

        ArgUtils.replaceNthPackageArg(params, argIndex);
        return super.shouldProxy(receiver, method, params);
    }

}
