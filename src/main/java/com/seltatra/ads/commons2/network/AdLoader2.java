package com.seltatra.ads.commons2.network;

import android.content.Context;
import android.util.Pair;

import com.seltatra.ads.commons2.common.AdListener2;

import java.util.List;

/**
 * Loads an ad from a list of (ad class name, ad unit id) pairs. A preload starts the load before
 * anyone listens; its events are held until load() hands over the listener.
 */
public abstract class AdLoader2 {

    private QueuedAdListener preloaded;

    /**
     * Loads an ad; config is passed to each ad created, and callback hears the outcome.
     */
    public abstract void doLoad(Context context, Object config,
                                List<Pair<String, String>> networkConfigKeys, AdListener2 callback);

    public void preload(Context context, Object config, List<Pair<String, String>> networkConfigKeys) {
        preloaded = new QueuedAdListener();
        doLoad(context, config, networkConfigKeys, preloaded);
    }

    /**
     * Takes over a pending preload, whose events so far reach callback at once; without one, loads
     * now.
     */
    public void load(Context context, Object config, List<Pair<String, String>> networkConfigKeys,
                     AdListener2 callback) {
        if (preloaded != null) {
            QueuedAdListener pending = preloaded;
            preloaded = null;
            pending.setListener(callback);
            return;
        }
        doLoad(context, config, networkConfigKeys, callback);
    }
}
