/*
 * Exercises Gaia32bit64bitProvider through a ContentResolver. The method string picks a task, and
 * the result comes back in a Bundle. One test checks a known task's result against the activity
 * manager's own process list. The other checks that an unknown method yields a null Bundle.
 */
package com.seltatra.gaia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gaia32bit64bitProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Attaches the provider under the authority of PRIMARY_URI, so resolver calls made with
        // that URI reach it.
        Robolectric.buildContentProvider(Gaia32bit64bitProvider.class)
                .create(Gaia32bit64bitProvider.PRIMARY_URI.getAuthority());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void callRunsTheTaskNamedByTheMethodAndReturnsItsResult() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);

        Bundle result = resolver.call(Gaia32bit64bitProvider.PRIMARY_URI, "md_getRunningAppProcess",
                null, null);

        // The result is stored under the key "rd_common" as a Parcelable array.
        Parcelable[] processes = result.getParcelableArray("rd_common");
        assertNotNull(processes);
        // The count must equal the size of the list the activity manager returns directly, so the
        // provider passes on every running process.
        assertEquals(am.getRunningAppProcesses().size(), processes.length);
    }

    @Test
    public void unknownMethodGivesNull() {
        assertNull(resolver.call(Gaia32bit64bitProvider.PRIMARY_URI, "md_noSuchTask", null, null));
    }
}
