/*
 * Holds one client connection to a bound service: its binding record, the activity it came from,
 * the client's IServiceConnection, its bind flags and whether it is registered.
 */
package com.seltatra.gaia.server.am;

import android.app.IServiceConnection;

final class ConnectionRecord {
    final AppBindingRecord binding;
    final ActivityRecord activity;
    final IServiceConnection connection;
    final int flags;

    boolean registered;

    ConnectionRecord(AppBindingRecord binding, ActivityRecord activity, IServiceConnection connection, int flags) {
        this.binding = binding;
        this.activity = activity;
        this.connection = connection;
        this.flags = flags;
    }
}
