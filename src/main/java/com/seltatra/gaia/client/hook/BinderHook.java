/*
 * Replaces a named service in the service registry with a proxy binder whose interface calls pass
 * through a ProxyFactory that the subclass builds. The constructors resolve the raw binder and its
 * IInterface. createHookHandler then wraps the interface, and a BinderProxy joins the original
 * service, the proxied interface and a binder. inject has to run after construction to put
 * proxyBinder into the registry. needsRehook compares the registry's current entry with that
 * proxyBinder.
 */
package com.seltatra.gaia.client.hook;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.victims.android.os.ServiceManagerN;

import java.lang.reflect.Method;

public abstract class BinderHook implements Hook {

    private static final String TAG = GaiaConstants.getClassTag(BinderHook.class);

    private String serviceName;
    private IBinder binder;
    private IInterface service;
    public ProxyFactory<IInterface> getHookHandler() {
        return hookHandler;
    }

    private ProxyFactory<IInterface> hookHandler;
    private IBinder proxyBinder;

    public BinderHook(String serviceName, NakedStaticMethod<IInterface> nakedAsInterface) {
        this(serviceName, ServiceManagerN.Util.getService(serviceName), nakedAsInterface);
    }

    public BinderHook(String serviceName, IBinder binder, NakedStaticMethod<IInterface> nakedAsInterface) {
        this(serviceName, fetchService(nakedAsInterface, binder));
        // The field is set only after the delegated constructor has returned, so the BinderProxy
        // built there was given the binder that constructor fetched by name.
        this.binder = binder;
    }

    public BinderHook(String serviceName, IInterface service) {
        this.serviceName = serviceName;
        // On every constructor path the field is still null here, because the three-argument
        // constructor assigns it only afterwards.
        if (binder == null) {
            binder = ServiceManagerN.G.getService.call(serviceName);
        }
        this.service = service;
        // This is called from the base constructor, so fields that a subclass sets in its own
        // constructor or initializers are not yet assigned when it runs.
        hookHandler = createHookHandler(this.service);
        proxyBinder = new BinderProxy(this.service, hookHandler.getProxy(), binder);

        // asBinder() on the proxied interface returns the replacement binder
        hookHandler.addHook(new MethodHook() {
            @Override
            public Object invokeMethod(Object proxy, Method method, Object... params) {
                return proxyBinder;
            }

            @Override
            public String getMethodName() {
                return "asBinder";
            }
        });
    }


    @Override
    public void inject() {
        Logger.d(TAG, "hook iBinderBase ", binder, " this:", this);
        // With no binder under this name, nothing is put into the registry.
        if (binder != null) {
            ServiceManagerN.Util.putService(serviceName, proxyBinder);
        }
    }

    /**
     * True only when the registry holds a binder and that binder is not our proxyBinder.
     */
    @Override
    public boolean needsRehook() {
        IBinder replacement = ServiceManagerN.Util.getService(serviceName);
        // This is a reference comparison: any binder other than this instance's proxyBinder
        // counts, but an empty entry does not.
        return replacement != null && proxyBinder != replacement;
    }

    /**
     * Returns null if either input is null, and that null service is then passed on to
     * createHookHandler.
     */
    private static IInterface fetchService(NakedStaticMethod<IInterface> nakedAsInterface, IBinder binder) {
        if (nakedAsInterface != null && binder != null) {
            return nakedAsInterface.call(binder);
        }
        return null;
    }

    protected abstract ProxyFactory<IInterface> createHookHandler(IInterface service);

}
