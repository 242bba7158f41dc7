package com.seltatra.gaia.server.am;

import com.seltatra.gaia.helper.collection.ArraySet;

/**
 * The bindings of one client process to one bound intent of a service.
 */
final class AppBindingRecord {
    final ServiceRecord service;
    final IntentBindRecord intent;
    final ProcessRecordG client;
    final ArraySet<ConnectionRecord> connections = new ArraySet<>();

    AppBindingRecord(ServiceRecord service, IntentBindRecord intent, ProcessRecordG client) {
        this.service = service;
        this.intent = intent;
        this.client = client;
    }
}
