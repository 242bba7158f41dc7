package com.seltatra.gaia.client.proxy;

import com.seltatra.gaia.client.badger.Badger;

import java.lang.reflect.Method;

/**
 * Provider handler that leaves the arguments as they are. A call that sets a launcher badge is
 * also taken as the guest's badge for the main screen.
 */
public class DefaultProviderProxy extends ProxyHandler {

    public DefaultProviderProxy(Object base, String name) {
        super(base, name);
    }

    @Override
    protected void processArgs(Method method, Object... args) {
        Badger.handleProviderBadger(method, args);
    }
}
