package com.seltatra.gaia.client.badger;

import android.content.Intent;

import com.seltatra.gaia.remote.BadgerInfo;

/**
 * Reads a badge count from a launcher's badge broadcast.
 */
public abstract class ActionBadgerHandler {

    /**
     * The broadcast action the launcher listens for.
     */
    public abstract String getAction();

    /**
     * The badge the broadcast sets, or null when it carries none.
     */
    public abstract BadgerInfo parseIntent(Intent intent);

    /**
     * A count sent as a number or as text; 0 when it is neither.
     */
    static int readCount(Intent intent, String key) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static BadgerInfo badger(String packageName, int count) {
        BadgerInfo info = new BadgerInfo();
        info.packageName = packageName;
        info.badgerCount = count;
        return info;
    }
}
