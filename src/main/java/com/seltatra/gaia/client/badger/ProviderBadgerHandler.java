package com.seltatra.gaia.client.badger;

import android.content.ContentValues;
import android.os.Bundle;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.remote.BadgerInfo;

/**
 * Reads a badge count from a call on a launcher's badge provider. For a provider call() the uri
 * Badger matches is content://method/method, as Badger builds it from the call's method name.
 */
public abstract class ProviderBadgerHandler {

    public abstract String getUri();

    /**
     * The badge the call sets, or null when it carries none.
     */
    public abstract BadgerInfo parseCall(String methodName, Object... args);

    static ContentValues findValues(Object[] args) {
        for (Object arg : args) {
            if (arg instanceof ContentValues) {
                return (ContentValues) arg;
            }
        }
        return null;
    }

    static Bundle findExtras(Object[] args) {
        for (int i = args.length - 1; i >= 0; i--) {
            if (args[i] instanceof Bundle) {
                return (Bundle) args[i];
            }
        }
        return null;
    }

    /**
     * A count given as a number or as text; 0 when it is neither.
     */
    static int toCount(Object value) {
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

    /**
     * Protocols that name no package set the calling guest's badge.
     */
    static BadgerInfo badger(String packageName, int count) {
        BadgerInfo info = new BadgerInfo();
        info.packageName = packageName != null ? packageName : ClientContext.get().getCurrentPackageName();
        info.badgerCount = count;
        return info;
    }
}
