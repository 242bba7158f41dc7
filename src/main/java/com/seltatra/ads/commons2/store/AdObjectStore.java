package com.seltatra.ads.commons2.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the objects of a shown ad under one key, so that an activity started with only that key
 * in its Intent can find them: the ad's listener, then the loaded ad.
 */
public class AdObjectStore {

    private static final Map<String, List<Object>> objects = new HashMap<>();

    private AdObjectStore() {
    }

    /** Adds object under key, after the objects already there. */
    public static synchronized void put(String key, Object object) {
        List<Object> list = objects.get(key);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(key, list);
        }
        list.add(object);
    }

    /** Returns the object last put under key that is of the given type, or null. */
    public static synchronized <T> T get(String key, Class<T> type) {
        List<Object> list = objects.get(key);
        if (list == null) {
            return null;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.isInstance(list.get(i))) {
                return type.cast(list.get(i));
            }
        }
        return null;
    }

    public static synchronized void remove(String key) {
        objects.remove(key);
    }
}
