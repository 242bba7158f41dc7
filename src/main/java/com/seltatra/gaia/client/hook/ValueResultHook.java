/*
 * A typed named hook that logs each call at debug level, with the method and its arguments, and
 * then returns the value given at construction.
 */
package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Method;

public class ValueResultHook<T> extends NamedHook {

    private static final String TAG = GaiaConstants.getClassTag(ValueResultHook.class);

    private T value;

    public ValueResultHook(String methodName, T value){
        super(methodName);
        this.value = value;
    }

    @Override
    public Object invokeMethod(Object receiver, Method method, Object... param){
        Logger.d(TAG, "call ", method, " args:", param);
        return value;
    }
}
