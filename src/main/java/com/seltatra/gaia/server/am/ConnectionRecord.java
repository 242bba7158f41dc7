package com.seltatra.gaia.server.am;

import android.app.IServiceConnection;

/**
 * One client connection bound to a service with its bind flags; registered is set by the owner
 * code.
 */
final class ConnectionRecord {
    final AppBindingRecord process;
    final ActivityRecord binding;
    final IServiceConnection connection;
    final int flags;

    boolean registered;

    ConnectionRecord(AppBindingRecord process, ActivityRecord binding, IServiceConnection connection, int flags) {
        this.process = process;
        this.binding = binding;
        this.connection = connection;
        this.flags = flags;
    }
}
