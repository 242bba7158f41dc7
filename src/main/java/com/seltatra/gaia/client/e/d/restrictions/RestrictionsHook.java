/*
 * Registers the "restrictions" binder service for hooking. The handler is an anonymous factory
 * that puts an ArgCleanupHook on three restriction-manager methods. createRestrictionsProxy is
 * protected, so a subclass can supply a different factory.
 */
package com.seltatra.gaia.client.e.d.restrictions;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ArgCleanupHook;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.content.IRestrictionsManagerN;

/**
 * Marked for Lollipop, the API level at which this service interface is used here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RestrictionsHook extends BinderHook {

    @Override
    protected ProxyFactory createHookHandler(IInterface base) {
        return createRestrictionsProxy(base);
    }

    public RestrictionsHook() {
        super("restrictions", IRestrictionsManagerN.G.Stub.asInterface);
    }

    protected AnnotatedProxyFactory<IInterface> createRestrictionsProxy(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new ArgCleanupHook("getApplicationRestrictions"));
                addHook(new ArgCleanupHook("notifyPermissionResponse"));
                addHook(new ArgCleanupHook("requestPermission"));
            }
        };
    }
}
