/*
 * Builds HostSupervisorDaemonService under Robolectric, sends it two start commands, and counts
 * the PackageChangeReceiver instances registered on the test application before and after the
 * service is destroyed.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.assertEquals;

import com.seltatra.gaia.server.pm.PackageChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The supervisor's daemon service as the system starts it, again and again, and destroys it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSupervisorDaemonServiceTest {

    /**
     * Counts only PackageChangeReceiver instances, so other receivers registered on the
     * application do not change the result.
     */
    private static int packageReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += wrapper.getBroadcastReceiver() instanceof PackageChangeReceiver ? 1 : 0;
        }
        return count;
    }

    @Test
    public void daemonListensForPackageChangesOnceHoweverOftenStartedAndNoMoreOnceDestroyed() {
        // The two startCommand calls, with start ids 1 and 2, stand for the system starting the
        // already created service a second time.
        ServiceController<HostSupervisorDaemonService> daemon = Robolectric.buildService(HostSupervisorDaemonService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, packageReceivers());

        daemon.destroy();
        assertEquals(0, packageReceivers());
    }
}
