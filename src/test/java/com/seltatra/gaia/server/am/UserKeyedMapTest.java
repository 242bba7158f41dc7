/*
 * Checks that UserKeyedMap's iterator still reaches the entries of every user key when each entry
 * is removed as it is visited, and that the map ends up empty.
 */
package com.seltatra.gaia.server.am;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserKeyedMapTest {

    @Test
    public void removingEveryEntryVisitsEveryUser() {
        UserKeyedMap<String, String> map = new UserKeyedMap<>();
        // Three entries under users 0, 10 and 11, one each.
        map.put("a", 0, "a");
        map.put("b", 10, "b");
        map.put("c", 11, "c");

        List<String> visited = new ArrayList<>();
        for (UserKeyedMap.EntryIterator<String, String> it = map.iterator(); it.hasNext(); ) {
            visited.add(it.next());
            it.remove();
        }

        // Expects a, b and c, which match users 0, 10 and 11, so no removal skipped the next
        // user's entries.
        assertEquals(Arrays.asList("a", "b", "c"), visited);
        assertEquals(0, map.size());
    }
}
