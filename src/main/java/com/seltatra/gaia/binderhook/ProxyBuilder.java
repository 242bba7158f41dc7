package com.seltatra.gaia.binderhook;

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
     * build proxy for hook
     */
    public T build() {
        return null;
    }


}
