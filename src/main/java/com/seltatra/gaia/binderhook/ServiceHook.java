/*
 * Swaps a named system service's cached binder for one whose local interface proxies the
 * subclass's interface through its method handlers.
 */
package com.seltatra.gaia.binderhook;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.victims.android.os.ServiceManagerN;

import java.util.List;

/**
 * ServiceHook
 */
public abstract class ServiceHook implements Hook {


    protected abstract String getServiceName();

    protected abstract List<MethodHandler> createHandlers();

    protected abstract void onInterfaceReady(IInterface hooked);

    private IBinder getBinder() {
        return ServiceManagerN.G.getService.call(getServiceName());
    }

    private void cacheBinder(IBinder binder) {
        ServiceManagerN.G.sCache.get().put(getServiceName(), binder);
    }

    @Override
    public final void install() {
        IInterface originalInterface = createInterface();
        IBinder originalBinder = getBinder();
        ProxyBuilder<IInterface> proxyBuilder = new ProxyBuilder<IInterface>(originalInterface);
        List<MethodHandler> handlers = createHandlers();
        if (handlers != null) {
            for (MethodHandler handler : handlers) {
                proxyBuilder.addHandler(handler);
            }
        }
        BinderHandler binderHandler = new BinderHandler();
        // Added after the subclass handlers, so a subclass handler named asBinder would match
        // first.
        proxyBuilder.addHandler(binderHandler);
        IInterface hooked = proxyBuilder.build();
        BinderProxy proxyBinder = new BinderProxy(hooked, originalBinder);
        // Set only after build, since the proxy binder needs the built interface and that
        // interface's asBinder must return the proxy binder.
        binderHandler.setBinder(proxyBinder);
        onInterfaceReady(hooked);
        // Cached last, after onInterfaceReady, so lookups served from sCache get the proxy binder
        // only once setup is done.
        cacheBinder(proxyBinder);
    }

    protected abstract IInterface createInterface();
}
