package com.seltatra.gaia.server.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.seltatra.gaia.TestApks;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.ContentSyncProxy;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.server.am.guest.Sync;
import com.seltatra.gaia.service.StubServiceRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * A sync a guest requests runs in the sync adapter of the installed guest that declares the
 * authority and the account's type.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest {
    /** The service ".Sync" of this package is the test class guest.Sync. */
    private static final String PKG = "com.seltatra.gaia.server.am.guest";
    private static final String AUTHORITY = "com.seltatra.test.notes";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removeGuests() {
        TestSupervisor.removeGuests();
    }

    @Test
    public void requestedSyncReachesTheGuestsAdapterUnlessTheAccountIsNotSyncable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // made first: making it runs the main looper, where the engine then queues the guest's own
        // creation of the service, which Robolectric cannot run for a guest
        Sync service = Robolectric.buildService(Sync.class).create().get();
        TestSupervisor.removeGuests();
        TestSupervisor.startInSupervisor(context);
        TestSupervisor.startStubProcesses(context);
        File apk = TestApks.build(tmp.getRoot(), PKG, 1, "Guest", "<service android:name=\".Sync\"><intent-filter>"
                        + "<action android:name=\"android.content.SyncAdapter\"/></intent-filter>"
                        + "<meta-data android:name=\"android.content.SyncAdapter\" android:resource=\"@xml/sync\"/>"
                        + "</service>",
                "xml/sync.xml", "<sync-adapter xmlns:android=\"http://schemas.android.com/apk/res/android\""
                        + " android:contentAuthority=\"" + AUTHORITY + "\" android:accountType=\"com.seltatra.test\"/>");
        assertTrue(GuestAppManager.getInstance().installApp(apk.getPath(), 104).success);
        // the guest's provider of the authority, which the adapter acquires before it syncs
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new SearchRecentSuggestionsProvider());
        ActivityServiceProxy proxy = ActivityServiceProxy.getInstance();
        ContentSyncProxy sync = ContentSyncProxy.getInstance();
        Account account = new Account("ann@example.com", "com.seltatra.test");
        Bundle extras = new Bundle();
        extras.putString("folder", "inbox");

        sync.setIsSyncable(account, AUTHORITY, 0);
        sync.requestSync(account, AUTHORITY, extras);
        assertTrue(proxy.getRunningServices(10, 0, 0).getList().isEmpty());

        sync.setIsSyncable(account, AUTHORITY, 1);
        sync.requestSync(account, AUTHORITY, extras);
        // Robolectric's activity manager drops a guest's publishService before the engine's hook,
        // so the binder is published here as the hook does; Android 15's adapter takes startSync
        // from the system's uid only, which the call is given here
        Intent bound = new Intent("android.content.SyncAdapter").setComponent(new ComponentName(PKG, PKG + ".Sync"));
        IBinder token = StubServiceRecord.fromIntent(proxy.getStubServiceIntent(bound, 0)).binder;
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        proxy.publishService(token, bound, service.onBind(bound));
        Object[] performed = Sync.performed.poll(10, TimeUnit.SECONDS);
        assertEquals(account, performed[0]);
        assertEquals("inbox", ((Bundle) performed[1]).getString("folder"));
    }
}
