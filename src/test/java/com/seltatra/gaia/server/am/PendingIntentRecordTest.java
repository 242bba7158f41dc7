/*
 * Checks the equality of PendingIntentRecord that lets a map find the stored record for an equal
 * request. Records built by record differ only in their intent and request code. The tests show
 * that extras do not count, while the action and the request code do.
 */
package com.seltatra.gaia.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PendingIntentRecordTest {

    private static PendingIntentRecord record(Intent intent, int requestCode) {
        // Every argument except the intent and the request code is fixed, so only those two can
        // make records differ.
        return new PendingIntentRecord(0, 100, "com.guest", "com.guest", 0,
                new Intent[]{intent}, new String[]{null}, requestCode);
    }

    @Test
    public void sameRequestFindsTheStoredRecordWhateverItsExtras() {
        Map<PendingIntentRecord, String> registry = new HashMap<>();
        PendingIntentRecord first = record(new Intent("com.guest.ALARM").putExtra("n", 1), 7);
        // Stored under its own uuid, which a lookup with an equal record returns.
        registry.put(first, first.getUuid());

        PendingIntentRecord again = record(new Intent("com.guest.ALARM").putExtra("n", 2), 7);
        // The extras differ (n=1 against n=2), yet the map returns first's uuid, so equals and
        // hashCode ignore extras.
        assertEquals(first.getUuid(), registry.get(again));
    }

    @Test
    public void otherRequestCodeOrActionIsAnotherRecord() {
        PendingIntentRecord first = record(new Intent("com.guest.ALARM"), 7);
        // Request codes 7 and 8 make otherwise equal records unequal.
        assertNotEquals(first, record(new Intent("com.guest.ALARM"), 8));
        assertNotEquals(first, record(new Intent("com.guest.OTHER"), 7));
    }
}
