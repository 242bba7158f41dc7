/*
 * A named hook that answers every call to its method with the one value given at construction,
 * whatever the receiver, method and arguments are.
 */
package com.seltatra.gaia.client.hook;

import java.lang.reflect.Method;

public class ConstantResultHook extends NamedHook {

    Object value;

    public ConstantResultHook(String methodName, Object value){
        super(methodName);
        this.value = value;
    }

    public Object getValue(){
        return value;
    }

    @Override
    public Object invokeMethod(Object receiver, Method method, Object... param) {
        return value;
    }
}
