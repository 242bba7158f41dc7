/*
 * Before the usual NamedHook decision, it overwrites one String argument at a fixed position with
 * getPackageName(). It rewrites the caller's array in place.
 */
package com.seltatra.gaia.client.hook;

import java.lang.reflect.Method;

public class StringArgReplaceHook extends NamedHook{

    private int argIndex;

    public StringArgReplaceHook(String methodName, int index) {
        super(methodName);
        this.argIndex = index;
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        if(params != null){
            // A negative index counts from the end: with three params, -1 gives index 2.
            int index = argIndex;
            if(index < 0 ){
                index = params.length + argIndex;
            }

            // An index out of range, a null or a non-String argument is left as it is.
            if(index >= 0 && index < params.length && (params[index] instanceof  String)){
                params[index] = getPackageName();
            }
        }

        return super.shouldProxy(receiver, method, params);
    }
}
