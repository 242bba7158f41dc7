/*
 * Registers the "search" binder service for hooking. createSearchProxy builds the SearchProxy, and
 * a subclass can override it to change the factory.
 */
package com.seltatra.gaia.client.e.d.search;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.app.ISearchManagerN;

public class SearchHook extends BinderHook {
    @Override
    protected ProxyFactory createHookHandler(IInterface base) {
        return createSearchProxy(base);
    }

    public SearchHook() {
        super("search", ISearchManagerN.G.Stub.asInterface);
    }

    protected AnnotatedProxyFactory<IInterface> createSearchProxy(IInterface base) {
        return new SearchProxy(base);
    }
}
