package com.seltatra.analytics;

import android.content.Context;

import com.seltatra.gaia.helper.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the app's analytics events: newEvent(context, name), optional values, then send().
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    private Analytics() {
    }

    public static Event newEvent(Context context, String name) {
        return new Event(name);
    }

    /** One event, sent once its values are set. */
    public static class Event {
        private final String name;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Event(String name) {
            this.name = name;
        }

        public Event put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public void send() {
            Logger.info(TAG, "event ", name, " ", values);
        }
    }
}
