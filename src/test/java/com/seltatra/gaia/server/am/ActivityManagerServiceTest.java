/*
 * Drives the activity manager service through ActivityServiceProxy against a real guest installed
 * from an apk built in a temporary folder. Setup removes leftover guests, then starts the
 * supervisor and its stub processes, then installs the apk. It then clears Boot.received and
 * drains the queue of started stubs, so each test sees only its own launches. The tests cover
 * launching activities into stub components, task records, process assignment, the
 * hide-from-recents setting, and failures for packages or users that are not installed. They also
 * cover service start, bind, publish, stop and unbind, delivery of static broadcasts, and pending
 * intent records. After each test the guests are removed again.
 */
package com.seltatra.gaia.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.TestApks;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.NotifySettings;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.client.stub.GuestPendingReceiverProxy;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.remote.ActivityLaunchData;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.server.am.guest.Boot;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.service.StubServiceRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch, services, broadcasts and pending intents of a guest installed from a small apk, with
 * the supervisor, its stub processes and the guest all in this one process.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerServiceTest {
    /** The receiver ".Boot" of this package is the test class guest.Boot. */
    private static final String PKG = "com.seltatra.gaia.server.am.guest";
    /**
     * Expected to be the launcher activity that getLaunchIntent resolves, as the launch assertions
     * show.
     */
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");
    /**
     * Declared in setup with android:process=":remote", so it gets a process of its own.
     */
    private static final ComponentName WORK = new ComponentName(PKG, PKG + ".Work");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A shared singleton; every test talks to the supervisor through it.
     */
    private final ActivityServiceProxy proxy = ActivityServiceProxy.getInstance();
    private Context context;

    /**
     * The guests' static receivers are registered on the test's application, which the next test
     * replaces, and their saved settings and processes outlive it: they are removed while it is up.
     */
    @After
    public void removeGuests() {
        TestSupervisor.removeGuests();
    }

    @Before
    public void installGuest() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Also run before each test, so guests left behind by an earlier run cannot change the
        // install result.
        removeGuests();
        TestSupervisor.startInSupervisor(context);
        // Started after the supervisor; the launch tests read the stubs it starts through
        // nextStartedStub.
        TestSupervisor.startStubProcesses(context);
        // Adds the WORK service, in its own :remote process, to the shared components.
        File apk = TestApks.build(tmp.getRoot(), PKG, 1, "Guest",
                TestApks.COMPONENTS + "<service android:name=\".Work\" android:process=\":remote\"/>");
        // The install must succeed, or every test would fail on missing components.
        assertTrue(GuestAppManager.getInstance().installApp(apk.getPath(), 104).success);
        // Boot.received is static and outlives each test, so it is emptied here.
        Boot.received.clear();
        // stubs that earlier tests started through the same activity manager
        while (TestSupervisor.nextStartedStub() != null) {
        }
    }

    @Test
    public void launcherActivityStartsInAStubThatCarriesItAndItsTaskIsListed() {
        Intent launch = GuestAppManager.getInstance().getLaunchIntent(PKG, 0);
        // A result of 0 means the launch was accepted for user 0.
        assertEquals(0, proxy.startGuestActivity(launch, 0));

        Intent stub = TestSupervisor.nextStartedStub();
        // The stub is a nested class of GuestActivityStub whose simple part begins with Guest.
        assertTrue(stub.getComponent().getClassName().startsWith(GuestActivityStub.class.getName() + "$Guest"));
        // Decodes the guest activity and the intent that the stub intent carries.
        ActivityLaunchData data = new ActivityLaunchData(stub);
        assertEquals(MAIN.getClassName(), data.activityInfo.name);
        assertEquals(MAIN, data.intent.getComponent());

        // the guest's hooks report the activity made from the stub
        IBinder token = new Binder();
        // Reports the activity as task 7 and uses the token as its record key; the lookups that
        // follow use both.
        proxy.recordActivity(data.uuid, MAIN, null, token, data.activityInfo, data.intent, PKG, 7, 0, 0);
        GaiaTaskInfo task = proxy.getTaskInfo(7);
        assertEquals(MAIN, task.topActivity);
        assertEquals(MAIN, task.baseActivity);
        assertEquals(MAIN, proxy.getActivityClass(token));

        assertTrue(proxy.finishActivity(token));
        // Finishing the task's only activity removes the task, so its info becomes null.
        assertNull(proxy.getTaskInfo(7));
    }

    @Test
    public void launcherActivityRunsInThePackagesProcessAndTheRemoteServiceInAnother() {
        assertEquals(0, proxy.startGuestActivity(GuestAppManager.getInstance().getLaunchIntent(PKG, 0), 0));
        Intent stub = TestSupervisor.nextStartedStub();
        // With no android:process set, the activity runs in the process named after its package.
        assertEquals(PKG, new ActivityLaunchData(stub).activityInfo.processName);

        Intent service = new Intent().setComponent(WORK);
        assertEquals(PKG + ":remote", GuestPackageManager.get().resolveService(service, null, 0, 0).serviceInfo.processName);
        // the service's stub process is another, whose guest is not yet set
        ClientPackageManager.getInstance().init(context);
        String serviceStub = proxy.getStubServiceIntent(service, 0).getComponent().getClassName();
        // Strips everything up to the last $ so that only the stub's own suffix is compared. The
        // suffixes must differ because the service gets a different stub process from the
        // activity.
        assertNotEquals(stub.getComponent().getClassName().replaceAll(".*\\$", ""), serviceStub.replaceAll(".*\\$", ""));
    }

    @Test
    public void guestActivityIsKeptOutOfRecentAppsWhileTheSettingIsOn() {
        Intent launch = GuestAppManager.getInstance().getLaunchIntent(PKG, 0);
        // A value of 1 turns the setting on, so the next launch's stub intent must carry
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
        NotifySettings.getInstance().setHideFromRecent(1);
        proxy.startGuestActivity(launch, 0);
        assertTrue((TestSupervisor.nextStartedStub().getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

        // A value of 0 turns it off again, and the flag must be gone from the next stub.
        NotifySettings.getInstance().setHideFromRecent(0);
        proxy.startGuestActivity(launch, 0);
        assertEquals(0, TestSupervisor.nextStartedStub().getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    @Test
    public void launchOfAPackageNotInstalledFails() {
        // getLaunchIntent gives null for a package that is not installed, so the explicit intent
        // below is built by hand.
        assertNull(GuestAppManager.getInstance().getLaunchIntent("com.example.absent", 0));
        Intent absent = new Intent(Intent.ACTION_MAIN).setClassName("com.example.absent", "com.example.absent.Main");
        // The result code depends on the user argument: -1 for user 0 and -8 for user -1.
        assertEquals(-1, proxy.startGuestActivity(absent, 0));
        assertEquals(-8, proxy.startGuestActivity(absent, -1));

        // installed, but not for user 1
        ActivityInfo info = new ActivityInfo();
        info.packageName = PKG;
        info.name = MAIN.getClassName();
        info.processName = PKG;
        // The last argument is user 1, where the package is not installed, so the call fails with
        // -1.
        assertEquals(-1, proxy.startActivity(new Intent().setComponent(MAIN), info, null, null, null, 0, 1));
        // None of the failed launches queued a stub.
        assertNull(TestSupervisor.nextStartedStub());
    }

    /**
     * Plays the caller's connection.
     */
    private static class Connection extends IServiceConnection.Stub {
        /**
         * Records each binder handed to connected, in the order received.
         */
        final List<IBinder> services = new ArrayList<>();

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) {
            services.add(service);
        }
    }

    @Test
    public void guestServiceIsStartedAndBoundAndGetsItsBinderToTheConnection() {
        Intent service = new Intent().setComponent(WORK);
        // startService returns the component it started.
        assertEquals(WORK, proxy.startService(null, service, 0));
        // The record carried in the stub intent holds the binder token the supervisor gave this
        // service.
        IBinder token = StubServiceRecord.fromIntent(proxy.getStubServiceIntent(service, 0)).binder;
        assertTrue(proxy.isTokenValid(token));

        Connection connection = new Connection();
        // A result of 1 means the bind succeeded; the connection receives nothing until the
        // service publishes.
        assertEquals(1, proxy.bindService(null, null, service, connection, Context.BIND_AUTO_CREATE, 0));
        // the guest's service publishes its binder for the intent
        Binder published = new Binder();
        // Publishing delivers the binder to the bound connection.
        proxy.publishService(token, service, published);
        assertEquals(1, connection.services.size());
        assertSame(published, connection.services.get(0));

        ActivityManager.RunningServiceInfo running = (ActivityManager.RunningServiceInfo)
                proxy.getRunningServices(10, 0, 0).getList().get(0);
        assertEquals(WORK, running.service);
        assertTrue(running.started);
        assertEquals(1, running.clientCount);
        // peekService returns the published binder without binding.
        assertSame(published, proxy.peekService(service, 0));
    }

    @Test
    public void stopSelfWithAnOldStartIdKeepsTheServiceAndUnbindingTheLastConnectionEndsIt() {
        Intent service = new Intent().setComponent(WORK);
        // This and the next start give the service start ids 1 and 2.
        proxy.startService(null, service, 0);
        proxy.startService(null, service, 0);
        IBinder token = StubServiceRecord.fromIntent(proxy.getStubServiceIntent(service, 0)).binder;
        Connection connection = new Connection();
        proxy.bindService(null, null, service, connection, Context.BIND_AUTO_CREATE, 0);

        // Start id 1 is not the latest, so the stop is refused and the service stays.
        assertFalse(proxy.stopServiceToken(WORK, token, 1));
        assertTrue(proxy.isTokenValid(token));
        // stopped, but the connection keeps it
        assertTrue(proxy.stopServiceToken(WORK, token, 2));
        assertTrue(proxy.isTokenValid(token));

        // Unbinding the last connection of a stopped service ends it and makes its token invalid.
        assertTrue(proxy.unbindService(connection));
        assertFalse(proxy.isTokenValid(token));
        assertTrue(proxy.getRunningServices(10, 0, 0).getList().isEmpty());
        // A second unbind of the same connection returns false.
        assertFalse(proxy.unbindService(connection));
    }

    @Test
    public void connectionThatUnbindsOnceConnectedLetsThePublishEndAndTheServiceStop() {
        Intent service = new Intent().setComponent(WORK);
        // as a sync that ends before the adapter's publish returns
        Connection connection = new Connection() {
            @Override
            public void connected(ComponentName name, IBinder service, boolean dead) {
                super.connected(name, service, dead);
                // Unbinds from inside connected, while publishService is still running.
                proxy.unbindService(this);
            }
        };
        proxy.bindService(null, null, service, connection, Context.BIND_AUTO_CREATE, 0);
        IBinder token = StubServiceRecord.fromIntent(proxy.getStubServiceIntent(service, 0)).binder;
        Binder published = new Binder();
        // The connection unbinds during delivery, yet the publish must return and the service must
        // still end.
        proxy.publishService(token, service, published);

        assertEquals(1, connection.services.size());
        assertSame(published, connection.services.get(0));
        // With no bindings left and no outstanding start, the service is gone once the publish
        // returns.
        assertFalse(proxy.isTokenValid(token));
        assertTrue(proxy.getRunningServices(10, 0, 0).getList().isEmpty());
    }

    @Test
    public void broadcastForTheGuestsStaticReceiverIsDelivered() {
        // The explicit component targets the guest's static receiver .Boot, which is the test
        // class Boot.
        Intent ping = new Intent("com.seltatra.test.PING").setComponent(new ComponentName(PKG, PKG + ".Boot"));
        // Sent for user 0 directly on the service rather than through the proxy.
        ActivityManagerService.get().sendBroadcastAsUser(ping, 0);
        // Delivery is posted to loopers, so they are run before the check.
        idleAll();

        assertEquals(1, Boot.received.size());
        assertEquals("com.seltatra.test.PING", Boot.received.get(0).getAction());
    }

    @Test
    public void pendingIntentIsMadeOnceForEqualRequestsAndSentToTheGuestIntent() throws Exception {
        Intent real = new Intent("com.seltatra.test.PENDING").setPackage(PKG);
        // Returns a string key. A second request with an equal copy of the intent and the same
        // other arguments must give the same key.
        String key = proxy.getIntentSender(1, 0, PKG, null, 3, new Intent[]{real}, null, 0);
        assertEquals(key, proxy.getIntentSender(1, 0, PKG, null, 3, new Intent[]{new Intent(real)}, null, 0));

        // the host pending intent the guest's hook makes for the key
        Intent stand = new Intent(key).setClassName(context, GuestPendingReceiverProxy.class.getName())
                .putExtra(IntentExtras.UUID_KEY, key).putExtra(IntentExtras.USER_ID_KEY, 0)
                .putExtra(IntentExtras.INTENT_KEY, real).putExtra(IntentExtras.FROM_INNER_KEY, true);
        PendingIntent pending = PendingIntent.getBroadcast(context, 3, stand, PendingIntent.FLAG_IMMUTABLE);
        IBinder sender = new Binder();
        // Ties the sender binder to the key, so caller lookups on that binder return the guest
        // package.
        proxy.bindIntentSender(sender, PKG, key);
        assertEquals(PKG, proxy.getCallerPackage(sender));

        // Sending the host broadcast must lead to the guest intent carried in the extras being
        // broadcast, which the loop below looks for.
        pending.send();
        idleAll();
        boolean sent = false;
        // Searches every broadcast the application sent for the guest's action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.seltatra.test.PENDING".equals(i.getAction());
        }
        assertTrue(sent);

        // After release, the sender resolves to no package and to uid -1.
        proxy.releaseToken(sender);
        assertNull(proxy.getCallerPackage(sender));
        assertEquals(-1, proxy.getCallerUid(sender));
    }

    /**
     * Runs the main looper and every other looper three times, so work that one looper posts to
     * another also runs.
     */
    private static void idleAll() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
