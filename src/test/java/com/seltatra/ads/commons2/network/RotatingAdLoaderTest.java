/*
 * Checks the order in which RotatingAdLoader tries a list of networks and what it keeps in its
 * used_network_record preferences. The three test networks A, B and C fail every load, so each
 * load walks the whole list and reports a single failure to its listener. One test starts from
 * yesterday's record, the other from an empty record.
 */
package com.seltatra.ads.commons2.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Pair;

import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotatingAdLoaderTest {

    /**
     * The loader is given the networks only as class names, so their loads are recorded in this
     * static list, which is cleared before each test.
     */
    private static final List<String> tried = new ArrayList<>();

    /** A network whose every load fails, reporting its own name. */
    public static class NetA implements AdEventListener {
        public NetA(String id, Object config) {
        }

        @Override
        public void load(Context context, AdListener2 listener) {
            tried.add(getClass().getSimpleName());
            listener.onAdLoadFailed(getClass().getSimpleName());
        }

        @Override
        public void show(Context context, Object data) {
        }

        @Override
        public Object getAdObject() {
            return null;
        }
    }

    public static class NetB extends NetA {
        public NetB(String id, Object config) {
            super(id, config);
        }
    }

    public static class NetC extends NetA {
        public NetC(String id, Object config) {
            super(id, config);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Pair<String, String>> networks = Arrays.asList(
            new Pair<>(NetA.class.getName(), "a"), new Pair<>(NetB.class.getName(), "b"),
            new Pair<>(NetC.class.getName(), "c"));
    private final List<Object> failures = new ArrayList<>();
    private final AdListener2 listener = new AdListener2() {
        @Override
        public void onAdLoadFailed(Object error) {
            failures.add(error);
        }
    };

    @Before
    public void setUp() {
        tried.clear();
        // the app's own ad loads of its start are over before the record is cleared
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes before it returns, so the loader reads the cleared record.
        record().edit().clear().commit();
    }

    private SharedPreferences record() {
        return context.getSharedPreferences("used_network_record", Context.MODE_PRIVATE);
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    @Test
    public void nextDayStartsAfterYesterdaysFirstNetwork() {
        String today = day(System.currentTimeMillis());
        // Yesterday's record named A. Today's load then begins with B and goes round to A, and
        // afterwards the record names B with today's date.
        record().edit().putString("latest_name", NetA.class.getName())
                .putString("latest_used_day", day(System.currentTimeMillis() - 24L * 3600 * 1000))
                .commit();

        new RotatingAdLoader().load(context, null, networks, listener);

        assertEquals(Arrays.asList("NetB", "NetC", "NetA"), tried);
        // Only the last network's error reaches the listener, here A's.
        assertEquals(Arrays.asList((Object) "NetA"), failures);
        assertEquals(NetB.class.getName(), record().getString("latest_name", null));
        assertEquals(today, record().getString("latest_used_day", null));
    }

    @Test
    public void eachLoadOfTheDayTriesEveryNetworkFromTheFirst() {
        RotatingAdLoader loader = new RotatingAdLoader();
        loader.load(context, null, networks, listener);
        loader.load(context, null, networks, listener);

        assertEquals(Arrays.asList("NetA", "NetB", "NetC", "NetA", "NetB", "NetC"), tried);
        // One failure for each load, not one for each network.
        assertEquals(2, failures.size());
        assertEquals(NetA.class.getName(), record().getString("latest_name", null));
    }
}
