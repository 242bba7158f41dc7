package com.seltatra.gaia.server.am;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.seltatra.gaia.helper.collection.ArrayMap;
import com.seltatra.gaia.helper.utils.ComponentUtils;

import java.util.ArrayList;

/**
 * One guest service of one virtual user. The record itself is the token the guest's
 * ActivityThread knows the service by.
 */
final class ServiceRecord extends Binder {
    final ServiceInfo serviceInfo;
    final ComponentName name;
    final int userId;
    ProcessRecordG process;
    /** Set once the service is destroyed, until the record leaves the registry. */
    boolean removed;
    boolean created;
    /** Whether startService was called and stopService not yet. */
    boolean started;
    int lastStartId;
    long activeSince;
    long lastActivityTime;
    int foregroundId;
    Notification foregroundNoti;

    /** Intent.FilterComparison -> the bound intent. */
    final ArrayMap<Intent.FilterComparison, IntentBindRecord> bindings = new ArrayMap<>();
    /** Connection binder -> its connections to this service. */
    final ArrayMap<IBinder, ArrayList<ConnectionRecord>> connections = new ArrayMap<>();

    ServiceRecord(ServiceInfo serviceInfo, int userId) {
        this.serviceInfo = serviceInfo;
        this.name = ComponentUtils.toComponentName(serviceInfo);
        this.userId = userId;
        this.activeSince = SystemClock.elapsedRealtime();
        this.lastActivityTime = activeSince;
    }

    /**
     * The bound intent equal to this one by filter, made on first use.
     */
    IntentBindRecord retrieveIntent(Intent intent) {
        Intent.FilterComparison key = new Intent.FilterComparison(intent);
        IntentBindRecord b = bindings.get(key);
        if (b == null) {
            b = new IntentBindRecord(this, key);
            bindings.put(key, b);
        }
        return b;
    }

    /**
     * Whether a connection keeps the service alive, as BIND_AUTO_CREATE asks.
     */
    boolean hasAutoCreateConnections() {
        for (int i = connections.size() - 1; i >= 0; i--) {
            for (ConnectionRecord c : connections.valueAt(i)) {
                if ((c.flags & android.content.Context.BIND_AUTO_CREATE) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServiceRecord(" + name + ", userId:" + userId + ")";
    }
}
