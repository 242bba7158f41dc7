package com.seltatra.gaia.client.proxy2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.compat.ContentProviderCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.GServiceProvider;
import com.seltatra.gaia.server.ServiceRegistryStub;

/**
 * Gets one supervisor service by name, in any process: the registry binder comes from
 * GServiceProvider's call("@"), the service binder from the registry, and the factory turns it into
 * the service interface. Both binders are kept while they are alive and fetched again once they
 * die.
 */
public class ServiceProvider<T> {

    private static final String TAG = GaiaConstants.getClassTag(ServiceProvider.class);

    /**
     * Authority of GServiceProvider in the manifest.
     */
    public static final String AUTHORITY = GaiaConstants.PACKAGE_NAME + ".gaia.service.GServiceProvider";

    /**
     * Turns a service binder into its interface, usually through Stub.asInterface.
     */
    public interface ServiceBinderFactory<T> {
        T toManager(IBinder binder);
    }

    private static IBinder sRegistry;

    private final String name;
    private final Class<T> type;
    private final ServiceBinderFactory<T> factory;

    private IBinder binder;
    private T service;

    public ServiceProvider(String name, Class<T> type, ServiceBinderFactory<T> factory) {
        this.name = name;
        this.type = type;
        this.factory = factory;
    }

    /**
     * The service, or null when the supervisor or the service cannot be reached.
     */
    public synchronized T get() {
        if (service != null && binder.isBinderAlive()) {
            return service;
        }
        service = null;
        try {
            IBinder registry = getRegistry();
            binder = registry != null ? ServiceRegistryStub.getService(registry, name) : null;
        } catch (RemoteException e) {
            Logger.warn(TAG, "get service " + name, e);
            binder = null;
        }
        if (binder == null) {
            Logger.warn(TAG, "service %s (%s) not found", name, type.getSimpleName());
            return null;
        }
        service = factory.toManager(binder);
        return service;
    }

    /**
     * The supervisor's registry binder, asked of GServiceProvider when none is held or the one
     * held has died.
     */
    private static synchronized IBinder getRegistry() {
        if (sRegistry != null && sRegistry.isBinderAlive()) {
            return sRegistry;
        }
        Context context = ClientContext.get().getContext();
        Bundle bundle = ContentProviderCompat.callProvider(context, Uri.parse("content://" + AUTHORITY),
                GServiceProvider.FETCH_METHOD_KEY, null, null);
        sRegistry = bundle != null
                ? BundleCompat.getBinder(bundle, GaiaConstants.IntentExtras.SERVICE_FETCHER_BINDER_KEY)
                : null;
        return sRegistry;
    }
}
