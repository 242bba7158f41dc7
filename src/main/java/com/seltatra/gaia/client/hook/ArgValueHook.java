package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.Method;

/**
 * Lets ArgUtils.replaceNthPackageArg rewrite the String argument of a fixed rank (counted from 1
 * among the String arguments) before NamedHook decides.
 */
public class ArgValueHook extends NamedHook {

    private int stringRank;
    public ArgValueHook(String methodName, int stringRank) {
        super(methodName);
        this.stringRank = stringRank;
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {

        ArgUtils.replaceNthPackageArg(params, stringRank);
        return super.shouldProxy(receiver, method, params);
    }

}
