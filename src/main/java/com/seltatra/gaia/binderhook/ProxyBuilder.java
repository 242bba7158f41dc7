package com.seltatra.gaia.binderhook;

import com.seltatra.gaia.client.hook.utils.ArgUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * ProxyBuilder
 *
 * @param <T> proxy target
 */
public class ProxyBuilder<T> {

    /**
     * Handlers are kept in the order added. addHandler returns this so calls can be chained.
     */
    private List<MethodHandler> handlers = new ArrayList<MethodHandler>();
    private T target;

    public ProxyBuilder(T target) {
        this.target = target;
    }

    /**
     * add method handler
     *
     * @param handler hook method
     */
    public ProxyBuilder<T> addHandler(MethodHandler handler) {
        handlers.add(handler);
        return this;
    }

    /**
     * build proxy for hook: a call goes to the first handler added under the method's name, which
     * gets the target; a method without a handler is called on the target unchanged.
     */
    @SuppressWarnings("unchecked")
    public T build() {
        final List<MethodHandler> handlers = new ArrayList<MethodHandler>(this.handlers);
        final T target = this.target;
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                ArgUtils.getAllInterfaces(target.getClass()), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        for (MethodHandler handler : handlers) {
                            if (method.getName().equals(handler.getName())) {
                                return handler.invoke(target, method, args);
                            }
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }


}
