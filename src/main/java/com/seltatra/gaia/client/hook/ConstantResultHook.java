package com.seltatra.gaia.client.hook;

import java.lang.reflect.Method;

/**
 * Returns the stored value for every matching call, whatever the arguments.
 */
public class ConstantResultHook extends NamedHook {

    Object v ;

    public ConstantResultHook(String methodName, Object value){
        super(methodName);
        v = value;
    }

    public Object getValue(){
        return v;
    }

    @Override
    public Object invokeMethod(Object receiver, Method method, Object... param) {
        return v;
    }
}
