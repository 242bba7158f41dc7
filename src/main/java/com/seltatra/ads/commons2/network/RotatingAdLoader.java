/*
 * Loads an ad by trying the configured networks one after another until one succeeds or the list
 * runs out. Each network is a pair of an ad class name and an id. createAd instantiates the class
 * by reflection through its (String, Object) constructor. nextNetwork picks the next pair and
 * stores the first network picked each day in SharedPreferences, so that on a later day the
 * rotation starts just after it.
 */
package com.seltatra.ads.commons2.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RotatingAdLoader extends AdLoader2 {

    private static final String PREFS_NAME = "used_network_record";
    private static final String KEY_LATEST_NAME = "latest_name";
    private static final String KEY_LATEST_USED_DAY = "latest_used_day";

    private static final String TAG = "ad--" + RotatingAdLoader.class.getSimpleName();

    /**
     * Receives the result of the load started by the latest doLoad. A new doLoad replaces it, so
     * ads still loading from an earlier call report to the new callback.
     */
    private AdListener2 callback;
    private AdEventListener currentAd;
    /**
     * Counts picks made by the current load. nextNetwork returns null once the count exceeds the
     * list size.
     */
    private int attempts=0;


    protected List<Pair<String,String>> networks;
    /**
     * Position of the last picked network; -1 makes the first pick land on index 0. doLoad does
     * not reset it, so later loads on the same day continue the rotation.
     */
    protected int index = -1;

    public void setNetworks(List<Pair<String,String>> networkConfigKeys) {
        index = -1;
        networks = networkConfigKeys;
    }

    protected AdEventListener createAd(Context context, Object config) {
        Log.e(TAG, "mPriorityQueue.size=" + (networks == null ? 0 : networks.size()));
        if (networks == null) {
            return null;
        }

        Pair<String,String> pair = nextNetwork(context);
        if(pair == null) {
            return null;
        }
        try {
            Class<?> classDefinition = Class.forName(pair.first);
            // A missing class or (String, Object) constructor throws, is logged in the catch, and
            // yields null.
            Constructor ctor = classDefinition.getConstructor(String.class,Object.class);
            if (ctor != null) {
                Log.e(TAG, "use ad with object: " + pair.first + "; id = " + pair.second);
                return (AdEventListener)ctor.newInstance(pair.second, config);
            }
        } catch (Exception e) {
            Log.e(TAG, "load exception: " + pair.first + ":key = " + pair.second, e);
        }
        return null;
    }

    private Pair<String,String> nextNetwork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastDayAdNetwork = prefs.getString(KEY_LATEST_NAME, null);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sf.format(date).trim();
        String latestUsedDay = prefs.getString(KEY_LATEST_USED_DAY, null);
        Log.d(TAG, "lastDayAdNetwork: " + lastDayAdNetwork + "; latestUsedDay=" + latestUsedDay + "; today=" + today);

        // Same-day or first-ever pick: step forward circularly and count the attempt. With three
        // networks and index -1, the picks are 0, 1, 2; the fourth attempt exceeds 3 and returns
        // null.
        if (lastDayAdNetwork == null
                || latestUsedDay == null
                || latestUsedDay.equals(today)) {
            attempts++;
            //add a attempts checking
            if(attempts>networks.size()){
                return null;
            }

            index = (index + 1) % networks.size();
        } else {
            // new day: start after the network used last
            int i = 0;
            // If yesterday's network was B in [A, B, C], index becomes 2, so C is tried first
            // today. A stored name no longer in the list falls back to index 0. This branch does
            // not check the attempt limit.
            for (i = 0; i < networks.size(); i++) {
                if (networks.get(i).first.equals(lastDayAdNetwork)) {
                    index = (i + 1) % networks.size();
                    break;
                }
            }
            if (i == networks.size()) {
                index = 0;
            }
            attempts++;
        }

        Pair<String,String> ret = networks.get(index);

        // The record is written only when it is missing or from another day, so it keeps the first
        // pick of each day, and later picks that day take the branch above.
        if (lastDayAdNetwork == null
                || latestUsedDay == null
                || !latestUsedDay.equals(today)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_LATEST_NAME, ret.first);
            editor.putString(KEY_LATEST_USED_DAY, today);
            editor.commit();
            Log.d(TAG, "to save network name=" + ret.first + "; useDay=" + today);
        }
        return ret;
    }


    @Override
    public void doLoad(final Context context, final Object config, List<Pair<String,String>> networkConfigKeys, AdListener2 callback) {
        Log.d(TAG, "enter doload");
        // A null or empty list ends with onAdLoadCanceled before any state is touched.
        if (networkConfigKeys == null || networkConfigKeys.size() == 0) {
            Log.e(TAG, "config is empty, exit");
            callback.onAdLoadCanceled();
            return ;
        }
        this.networks = networkConfigKeys;
        this.callback = callback;
        attempts = 0;

        Log.d(TAG, "enter doload");
        currentAd = createAd(context, config);
        // When no first ad can be created, this is reported through onError rather than
        // onAdLoadFailed.
        if (currentAd == null) {
            Log.e(TAG, "network is null, exit");
            callback.onError("internal error");
            return;
        }
        currentAd.load(context, new AdListener2() {
            @Override
            public void onAdClosed() {
                RotatingAdLoader.this.callback.onAdClosed();
            }
            @Override
            public void onAdLoaded(Object ad) {
                RotatingAdLoader.this.callback.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(Object error) {
                // The next network is loaded with this same listener, so its failure continues the
                // chain. Once createAd returns null, the last error goes to the callback.
                AdEventListener next = createAd(context, config);
                if (next != null) {
                    next.load(context, this);
                } else {
                    RotatingAdLoader.this.callback.onAdLoadFailed(error);
                }
            }
            @Override
            public void onAdLoadCanceled() {
                RotatingAdLoader.this.callback.onAdLoadCanceled();
            }
            @Override
            public void onAdOpened(){
                RotatingAdLoader.this.callback.onAdOpened();
            }
            @Override
            public void onAdClicked(){
                RotatingAdLoader.this.callback.onAdClicked();
            }
            @Override
            public void onError(Object error) {
                // onError retries the same way but ends with onError instead of onAdLoadFailed.
                AdEventListener next = createAd(context, config);
                if (next != null) {
                    next.load(context, this);
                } else {
                    RotatingAdLoader.this.callback.onError(error);
                }
            }
        });
    }
}
