/*
 * Starts the supervisor inside the test process and checks two effects. Services are reachable by
 * name through ServiceProvider. Starting the supervisor also kills guest processes that the
 * activity manager still lists as running. The fake process list and the task-manager provider are
 * put in place before startInSupervisor so that the start sees them.
 */
package com.seltatra.gaia.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.pm.IGaiaPackageManager;
import com.seltatra.gaia.service.GuestProcessTaskManagerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

/**
 * The supervisor starts its services and a client reaches them by name through call("@") and the
 * registry.
 */
@RunWith(RobolectricTestRunner.class)
public class GServiceProviderTest {

    @Before
    public void startSupervisor() {
        Application app = RuntimeEnvironment.getApplication();
        // a guest process that the former supervisor left running
        ActivityManager.RunningAppProcessInfo old = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":guest2", 4321, null);
        // Seeds the shadowed activity manager with one process named like a guest of this package,
        // at pid 4321; the kill test checks that pid.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(old));
        // Registers the task-manager provider under its authority before the supervisor starts.
        Robolectric.buildContentProvider(GuestProcessTaskManagerProvider.class)
                .create(GaiaConstants.getProcessTaskManagerProviderName());
        // Runs after the seeded state is in place, and once per test, because each test gets a
        // fresh application.
        TestSupervisor.startInSupervisor(app);
    }

    @Test
    public void clientGetsPackageAndActivityServicesByNameAndCallsThem() throws Exception {
        // Looks up the service named "package" and wraps the binder it gets with the AIDL stub's
        // asInterface.
        IGaiaPackageManager pm = new ServiceProvider<>("package", IGaiaPackageManager.class,
                IGaiaPackageManager.Stub::asInterface).get();
        assertNotNull(pm);
        // A package that is not installed yields null rather than an exception.
        assertNull(pm.getPackageInfo("com.example.not.installed", 0, 0));

        // the supervisor itself runs no guest package
        assertNull(ActivityServiceProxy.getInstance().getPackageForPid(Process.myPid()));
    }

    @Test
    public void supervisorStartEndsTheGuestProcessesLeftBehind() {
        // ShadowProcess records the pids passed to killProcess, and 4321 is the pid seeded in
        // setup.
        assertTrue(ShadowProcess.wasKilled(4321));
    }
}
