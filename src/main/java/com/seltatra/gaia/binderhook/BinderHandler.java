/*
 * Answers asBinder calls on an interface proxy with the binder passed to setBinder, or null before
 * that, ignoring target and arguments.
 */
package com.seltatra.gaia.binderhook;

import android.os.IBinder;

import java.lang.reflect.Method;

public class BinderHandler implements MethodHandler {

    private IBinder binder;

    public void setBinder(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return binder;
    }

    @Override
    public String getName() {
        return "asBinder";
    }

}
