/*
 * Checks which start branch HiderApplication takes for each process name. start sets the process
 * name, clears the log, and runs attachBaseContext then onCreate on a new instance. logged then
 * searches one tag's messages for a substring. The main process must log the ad network start and
 * not "server over", and the supervisor process the reverse. A main-process start whose init
 * throws must end through System.exit(0), which a SecurityManager turns into an exception the test
 * can catch.
 */
package com.seltatra.hide;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.seltatra.gaia.client.core.ClientContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's start in each kind of process: HiderApplication created as Android creates it,
 * attachBaseContext then onCreate, with the process named as the manifest names it.
 */
@RunWith(RobolectricTestRunner.class)
public class HiderApplicationTest {

    private static final String PACKAGE = "com.parallelapps.dualappspro";

    private static void start(String processName, Context base) {
        // The process name is set before the application exists, so its start runs as that
        // process.
        ShadowApplication.setProcessName(processName);
        // Clearing the log means logged sees only this start's messages, not those of an earlier
        // test.
        ShadowLog.clear();
        HiderApplication app = new HiderApplication();
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Any message of the tag that contains the text counts as a match; an exact match is
            // not needed.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainProcessReachesOnReady() {
        start(PACKAGE, RuntimeEnvironment.getApplication().getBaseContext());
        assertTrue(ClientContext.get().isMainProcess());
        // onReady starts the ad networks
        assertTrue(logged("a", "begin initial adnetwork"));
        assertFalse(logged("asdf-HiderApplication", "server over"));
    }

    @Test
    public void supervisorProcessReachesOnServerOver() {
        start(PACKAGE + ":supervisor", RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(ClientContext.ProcessType.SUPERVISOR, ClientContext.get().getProcessType());
        assertTrue(logged("asdf-HiderApplication", "server over"));
        assertFalse(logged("a", "begin initial adnetwork"));
    }

    @Test
    public void initFailureEndsMainProcessQuietly() {
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws with the status, so System.exit hands control back to the test as a
        // SecurityException that carries that status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // checkPermission allows every other check, including setting the previous manager
            // back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // a base context that fails every call makes ClientPackageManager.init throw
            start(PACKAGE, new ContextWrapper(null));
            fail("the main process goes on after a failed init");
        } catch (SecurityException e) {
            // The message must show status 0, the exit code the failed start ends with.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertions fail, so later tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
    }
}
