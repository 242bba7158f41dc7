/*
 * A MethodHook that matches on the method name fixed at construction; only getMethodName is
 * overridden.
 */
package com.seltatra.gaia.client.hook;

public class NamedHook extends MethodHook {
    private String hookName;

    public NamedHook(String methodName) {
        this.hookName = methodName;
    }

    @Override
    public String getMethodName() {
        return hookName;
    }
}
