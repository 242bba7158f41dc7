/*
 * Runs one guest process of the engine inside the Robolectric JVM and checks what its hooked
 * system-service calls become. Setup starts the supervisor and main process, then registers
 * recording proxies as the notification, clipboard and search binders and as the activity manager.
 * It then clears the hooks' initialized flag, renames the process to a guest process and starts
 * it. Each test calls a service through the binder the hooks left in ServiceManager's cache and
 * compares the arguments stored in systemCalls with what the host should send. The
 * ActivityThread's instrumentation is saved before the guest starts and written back after each
 * test.
 */
package com.seltatra.gaia.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.app.INotificationManager;
import android.app.Instrumentation;
import android.app.ISearchManager;
import android.app.Notification;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.IClipboard;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.os.IInterface;

import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.core.InvocationStubManager;
import com.seltatra.gaia.client.e.d.activity.HandlerCallbackInstaller;
import com.seltatra.gaia.client.e.d.activity.HandlerCallbackWrapper;
import com.seltatra.gaia.client.proxy2.NotificationProxy;
import com.seltatra.gaia.client.proxy2.NotifySettings;
import com.seltatra.gaia.client.stub.IntentReceiverProxy;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.os.HandlerN;
import com.seltatra.gaia.naked.victims.android.os.ServiceManagerN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A guest process as the supervisor starts it: its calls on Android's notification manager and
 * clipboard reach the engine's hooks, which hand them on to the system as the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestHooksTest {

    /**
     * The package the guest process is initialized as; the tests check that the hooks put the
     * host's package in its place before a call reaches a system service.
     */
    private static final String GUEST = "com.guest.hooks";

    /** What reached the system services under the hooks: method name, then its arguments. */
    private final List<Object[]> systemCalls = new ArrayList<>();
    /**
     * Read from ClientContext before the guest process starts, so restoreInstrumentation writes
     * the saved value back into the same object.
     */
    private Object activityThread;
    /**
     * The instrumentation Robolectric installed, read before startProcess replaces it with the
     * engine's.
     */
    private Instrumentation instrumentation;
    /**
     * The test application's package, which the assertions expect in every position where the
     * guest passed GUEST.
     */
    private String host;
    /**
     * startProcess needs a listener, but no test waits on its callbacks, so each one is left
     * empty.
     */
    private final ClientPackageManager.ProcessListener listener = new ClientPackageManager.ProcessListener() {
        public void onReady() {
        }

        public void onServerOver() {
        }

        public void onIdle() {
        }
    };

    @Before
    public void startGuestProcess() {
        Application app = RuntimeEnvironment.getApplication();
        host = app.getPackageName();
        // Brings up the supervisor's provider and then the main process's client; the guest
        // process is layered on top of both below.
        TestSupervisor.start(app);
        // The system services the hooks find and wrap when they are built.
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, INotificationManager.class,
                recorder(INotificationManager.class));
        ShadowServiceManager.addBinderService(Context.CLIPBOARD_SERVICE, IClipboard.class,
                recorder(IClipboard.class));
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class,
                recorder(ISearchManager.class));
        // Read only through RecordedActivityManager.getDefault, which replaces
        // ActivityManagerNative only in a test that lists it as a shadow in @Config.
        RecordedActivityManager.service = recorder(IActivityManager.class);
        // Every process of the app shares this JVM: the main process of the test's application
        // has initialized the hooks already, a new guest process has not.
        ReflectionHelpers.setStaticField(InvocationStubManager.class, "initialized", false);
        // Must run before startProcess, which swaps mInstrumentation; reading it afterwards would
        // save the engine's instrumentation instead.
        activityThread = ClientContext.get().getActivityThread();
        instrumentation = ReflectionHelpers.getField(activityThread, "mInstrumentation");

        // From here the client sees this JVM as the ":guest0" process; init and initProcess tie it
        // to GUEST before startProcess runs the guest's start-up.
        ShadowApplication.setProcessName(host + ":guest0");
        ClientPackageManager.getInstance().init(app.getBaseContext());
        ClientContext.get().initProcess(GUEST, GUEST, 10057, 1);
        ClientPackageManager.getInstance().startProcess(listener, null, null, null);
    }

    /**
     * Robolectric finishes the test through the ActivityThread's instrumentation, which the guest
     * process has replaced with the engine's.
     */
    @After
    public void restoreInstrumentation() {
        ReflectionHelpers.setField(activityThread, "mInstrumentation", instrumentation);
    }

    /**
     * The system's activity manager, as the engine finds it, records its calls as well.
     */
    @Implements(ActivityManagerNative.class)
    public static class RecordedActivityManager {
        /**
         * Each startGuestProcess overwrites this with a new recorder, so calls through getDefault
         * reach the current test instance's systemCalls.
         */
        static IActivityManager service;

        @Implementation
        protected static IActivityManager getDefault() {
            return service;
        }
    }

    /**
     * Builds a dynamic proxy for an AIDL interface that appends each call's method name and
     * argument array to systemCalls. Boolean methods get FALSE and int methods get 0. Every other
     * return type gets null, which suits void and object-returning methods.
     */
    private <T extends IInterface> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // The args array is stored as the proxy received it; for a method with no
                    // parameters Java passes null here, so lastCall would give null for that
                    // method too.
                    systemCalls.add(new Object[]{method.getName(), args});
                    Class<?> result = method.getReturnType();
                    return result == boolean.class ? Boolean.FALSE
                            : result == int.class ? Integer.valueOf(0) : null;
                }));
    }

    /**
     * On a device ServiceManager.getService answers from its cache, where the hooks put their
     * binders; Robolectric's ServiceManager does not look there, so the guest's call starts from it.
     */
    private static <T> T guestService(String name, Class<T> type) {
        // Goes through the engine's reflection accessor to ServiceManager's sCache map and asks
        // the stored binder for its local interface by the AIDL class name. A name with no cached
        // binder throws NullPointerException at the queryLocalInterface call.
        return type.cast(ServiceManagerN.G.sCache.get().get(name).queryLocalInterface(type.getName()));
    }

    /**
     * Scans every recorded call and keeps the arguments of the last one with a matching name. A
     * repeated method therefore reports its latest call, and null means the method never reached
     * the system.
     */
    private Object[] lastCall(String method) {
        Object[] found = null;
        for (Object[] call : systemCalls) {
            if (call[0].equals(method)) {
                found = (Object[]) call[1];
            }
        }
        return found;
    }

    @Test
    public void uncaughtExceptionOfTheGuestIsReportedToTheSupervisor() {
        // Clears earlier logs, so that only a report caused by this test can satisfy the search
        // below.
        ShadowLog.clear();
        // Calls the default handler the guest process left installed directly, as the thread would
        // on an uncaught throw, without actually throwing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("guest failed"));
        boolean reported = false;
        // One log item under the reporter's tag that names both the report type and the guest's
        // package is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("asdf-BugReporterService")) {
            reported |= item.msg.contains("GUEST_UNCAUGHT_EXCEPTION") && item.msg.contains(GUEST);
        }
        assertTrue(reported);
    }

    @Test
    public void guestNotificationIsPostedAsTheHostUnderTheEnginesTagAndId() throws Exception {
        // The user's choice to show guests' notifications, which another test may have changed.
        NotifySettings.getInstance().setNotifyMethod(0);
        // A plain notification on channel "c"; the same object is expected to reach the system
        // unchanged.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").build();

        // The guest passes its own package in both package positions, with tag "tag" and id 7.
        guestService(Context.NOTIFICATION_SERVICE, INotificationManager.class)
                .enqueueNotificationWithTag(GUEST, GUEST, "tag", 7, notification, 0);

        // The expected tag and id come from NotificationProxy itself, computed from user 0, the
        // guest, "tag" and 7. The test therefore fixes only that they were rewritten this way and
        // that both packages became the host's.
        NotificationProxy engine = NotificationProxy.getInstance();
        assertArrayEquals(new Object[]{host, host, engine.resolveNotificationTag(0, GUEST, "tag", 7),
                        engine.resolveNotificationId(0, GUEST, "tag", 7), notification, 0},
                lastCall("enqueueNotificationWithTag"));
    }

    @Test
    public void notificationOfAGuestWhoseNotificationsAreOffNeverReachesTheSystem() throws Exception {
        // NotificationProxy outlives the test in this JVM, so the finally block turns the guest's
        // notifications back on for the tests after it.
        NotificationProxy.getInstance().setNotificationsEnabled(GUEST, false, 0);
        try {
            INotificationManager manager = guestService(Context.NOTIFICATION_SERVICE, INotificationManager.class);
            manager.enqueueNotificationWithTag(GUEST, GUEST, "tag", 8,
                    new Notification.Builder(RuntimeEnvironment.getApplication(), "c").build(), 0);

            // A null result means no enqueueNotificationWithTag call reached the recorder at all.
            assertEquals(null, lastCall("enqueueNotificationWithTag"));
        } finally {
            NotificationProxy.getInstance().setNotificationsEnabled(GUEST, true, 0);
        }
    }

    @Test
    public void guestClipboardCallsReachTheSystemAsTheHostAndOtherPackagesAreLeftAlone() throws Exception {
        IClipboard clipboard = guestService(Context.CLIPBOARD_SERVICE, IClipboard.class);
        ClipData clip = ClipData.newPlainText("label", "text");

        // The guest's own package is passed here and is expected to be replaced by the host's.
        clipboard.setPrimaryClip(clip, GUEST, null, 0, 0);
        // "com.other" is neither the guest nor the host, so this call is expected to pass through
        // untouched.
        clipboard.getPrimaryClip("com.other", null, 0, 0);

        // The expected arguments match the call's own arguments except at the package position.
        assertArrayEquals(new Object[]{clip, host, null, 0, 0}, lastCall("setPrimaryClip"));
        assertArrayEquals(new Object[]{"com.other", null, 0, 0}, lastCall("getPrimaryClip"));
    }

    @Test
    public void searchInfoOfAComponentTheHostDoesNotKnowIsAskedOfTheSystem() throws Exception {
        // A component in the guest's package, which the host's package manager has no record of.
        ComponentName guestActivity = new ComponentName(GUEST, GUEST + ".SearchActivity");

        guestService(Context.SEARCH_SERVICE, ISearchManager.class).getSearchableInfo(guestActivity);

        // The component reaches the system exactly as the guest passed it.
        assertArrayEquals(new Object[]{guestActivity}, lastCall("getSearchableInfo"));
    }

    /**
     * The supervisor's callback on the main thread's handler, replaced by another component after
     * it was put in, is put in again when the supervisor checks it.
     */
    @Test
    public void supervisorHandlerCallbackReplacedAfterItWasPutInIsPutInAgain() {
        // Setup already initialized the hooks as the guest, so the flag is cleared again before
        // the process restarts as the supervisor.
        ReflectionHelpers.setStaticField(InvocationStubManager.class, "initialized", false);
        ShadowApplication.setProcessName(host + ":supervisor");
        ClientPackageManager.getInstance().init(RuntimeEnvironment.getApplication().getBaseContext());
        ClientPackageManager.getInstance().startProcess(listener, null, null, null);
        // The main thread's handler, read through the engine's reflection accessors; clearing its
        // callback stands in for another component replacing the supervisor's callback.
        Object mH = ActivityThreadN.G.mH.get(activityThread);
        HandlerN.G.mCallback.set(mH, null);

        // Asks the hook manager to check this one installer again, which should put a new wrapper
        // on the handler.
        InvocationStubManager.getInstance().ensureHook(HandlerCallbackInstaller.class);

        assertTrue(HandlerN.G.mCallback.get(mH) instanceof HandlerCallbackWrapper);
    }

    @Test
    @Config(shadows = RecordedActivityManager.class)
    public void orderedBroadcastForAnotherGuestIsFinishedWithoutReachingTheReceiver() {
        // Wraps a recorder for IIntentReceiver, so a delivery to the real receiver would show up
        // in systemCalls as performReceive.
        IntentReceiverProxy receiver = new IntentReceiverProxy(recorder(IIntentReceiver.class));
        // The uid extra carries 10058, not the 10057 the process was initialized with.
        Intent intent = new Intent("com.guest.ACTION").putExtra("_GAIA|_uid_", 10058);

        // Arguments follow IIntentReceiver.performReceive: result code 3, data "data", no extras,
        // ordered true, sticky false, user 0.
        receiver.performReceive(intent, 3, "data", null, true, false, 0);

        // With the RecordedActivityManager shadow active, both the skipped delivery and the
        // finishReceiver call land in the same systemCalls list.
        assertEquals(null, lastCall("performReceive"));
        // The broadcast is finished with the proxy itself, the unchanged code, data and extras, no
        // abort, and the intent's flags.
        assertArrayEquals(new Object[]{receiver, 3, "data", null, false, intent.getFlags()},
                lastCall("finishReceiver"));
    }
}
