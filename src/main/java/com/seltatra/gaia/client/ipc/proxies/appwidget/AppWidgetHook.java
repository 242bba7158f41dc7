/*
 * Wraps the platform widget service so that each method in a fixed list goes through a
 * HostIdentityHook. The constructor gives BinderHook the service name and the stub's asInterface
 * converter. BinderHook then hands the service interface to createHookHandler, whose factory
 * registers the hooks in installHooks. The names cover host listening and deletion, widget id
 * allocation and binding, reads and updates of views, options and providers, and pin requests.
 */
package com.seltatra.gaia.client.ipc.proxies.appwidget;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.appwidget.IAppWidgetServiceN;

/**
 * Hooks the "appwidget" service: a guest hosting widgets does so as the host package.
 */
public class AppWidgetHook extends BinderHook {

    public AppWidgetHook() {
        super(Context.APPWIDGET_SERVICE, IAppWidgetServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // An anonymous AnnotatedProxyFactory around base; only installHooks is overridden.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Each string names one method of the interface, so every entry is one hooked
                // method. All entries share the same HostIdentityHook class and differ only in the
                // name given.
                addHook(new HostIdentityHook("startListening"));
                addHook(new HostIdentityHook("stopListening"));
                addHook(new HostIdentityHook("allocateAppWidgetId"));
                addHook(new HostIdentityHook("deleteAppWidgetId"));
                addHook(new HostIdentityHook("deleteHost"));
                addHook(new HostIdentityHook("deleteAllHosts"));
                addHook(new HostIdentityHook("getAppWidgetViews"));
                addHook(new HostIdentityHook("getAppWidgetIdsForHost"));
                addHook(new HostIdentityHook("createAppWidgetConfigIntentSender"));
                addHook(new HostIdentityHook("updateAppWidgetIds"));
                addHook(new HostIdentityHook("updateAppWidgetOptions"));
                addHook(new HostIdentityHook("getAppWidgetOptions"));
                addHook(new HostIdentityHook("partiallyUpdateAppWidgetIds"));
                addHook(new HostIdentityHook("updateAppWidgetProvider"));
                addHook(new HostIdentityHook("updateAppWidgetProviderInfo"));
                addHook(new HostIdentityHook("notifyAppWidgetViewDataChanged"));
                addHook(new HostIdentityHook("getInstalledProvidersForProfile"));
                addHook(new HostIdentityHook("getAppWidgetInfo"));
                addHook(new HostIdentityHook("hasBindAppWidgetPermission"));
                addHook(new HostIdentityHook("setBindAppWidgetPermission"));
                addHook(new HostIdentityHook("bindAppWidgetId"));
                addHook(new HostIdentityHook("bindRemoteViewsService"));
                addHook(new HostIdentityHook("getAppWidgetIds"));
                addHook(new HostIdentityHook("isBoundWidgetPackage"));
                addHook(new HostIdentityHook("requestPinAppWidget"));
                addHook(new HostIdentityHook("isRequestPinAppWidgetSupported"));
            }
        };
    }
}
