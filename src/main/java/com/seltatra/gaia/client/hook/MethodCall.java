/*
 * Bundles a reflected method with its receiver and a shared argument array, so setArg changes what
 * a later invoke passes. invoke wraps IllegalAccessException in a RuntimeException and lets the
 * target's InvocationTargetException through. invokeQuietly prints either failure and returns
 * null, which cannot be told apart from a real null result.
 */
package com.seltatra.gaia.client.hook;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodCall {
    public final Method method;
    public final Object receiver;
    public final Object[] args;

    public MethodCall(Method method, Object receiver, Object[] args) {
        this.method = method;
        this.receiver = receiver;
        this.args = args;
    }

    public <T> T getArg(int n) {
        // There is no bounds check: n outside args throws ArrayIndexOutOfBoundsException.
        return (T) args[n];
    }

    public void setArg(int n, Object value) {
        args[n] = value;
    }

    public <T> T invoke() throws InvocationTargetException {
        try {
            return (T) this.method.invoke(this.receiver, this.args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T invokeQuietly() {
        try {
            return (T) this.method.invoke(this.receiver, this.args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }
}
