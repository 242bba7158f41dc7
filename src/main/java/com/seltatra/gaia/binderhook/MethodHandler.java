package com.seltatra.gaia.binderhook;

import java.lang.reflect.Method;

/**
 * Each handler answers one interface method, chosen by the name getName returns.
 */
public interface MethodHandler {

    /**
     * @param proxy  target object
     * @param method method argument
     * @param args   method param
     */
    Object invoke(Object proxy, Method method, Object[] args);

    /**
     * get method name
     */
    String getName();

}
