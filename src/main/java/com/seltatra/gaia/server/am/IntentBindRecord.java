package com.seltatra.gaia.server.am;

import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.helper.collection.ArrayMap;
import com.seltatra.gaia.helper.collection.ArraySet;

/**
 * One bound intent of a service, keyed by its filter comparison, holding the returned binder and
 * the bindings of each client process.
 */
final class IntentBindRecord {

    final ServiceRecord owner;
    final Intent.FilterComparison filterComparison;
    IBinder binder;
    boolean doRebind;
    boolean executing;
    boolean bound;
    boolean startRequested;
    String permission;

    /**
     * ProcessRecordG -> AppBindingRecord
     */
    final ArrayMap<ProcessRecordG, AppBindingRecord> connections = new ArrayMap<>();

    IntentBindRecord(ServiceRecord owner, Intent.FilterComparison filterComparison) {
        this.owner = owner;
        this.filterComparison = filterComparison;
    }

    /**
     * @return the merged flags of all connections of this service
     */
    int collectFlags() {
        int flags = 0;
        // ORs the flags of every connection: 0x1 on one connection and 0x4 on another give 0x5.
        for (int i = connections.size() - 1; i >= 0; i--) {
            ArraySet<ConnectionRecord> box = connections.valueAt(i).connections;
            for (int j = box.size() - 1; j >= 0; j--) {
                flags |= box.valueAt(j).flags;
            }
        }
        return flags;
    }
}
