package com.seltatra.gaia.server;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The supervisor's table of service binders by name ("package", "activity", ...). GServiceProvider
 * fills it; ServiceRegistryStub answers clients' look-ups from it.
 */
public final class BinderRegistry {

    private static final Map<String, IBinder> BINDERS = new HashMap<>();

    private BinderRegistry() {
    }

    /**
     * A later binder under the same name replaces the earlier one.
     */
    public static void addBinder(String name, IBinder binder) {
        synchronized (BINDERS) {
            BINDERS.put(name, binder);
        }
    }

    /**
     * The binder registered under name, or null.
     */
    public static IBinder getBinder(String name) {
        synchronized (BINDERS) {
            return BINDERS.get(name);
        }
    }
}
