/*
 * Keeps one registry per process of hook objects, keyed by each hook's runtime class, and fills it
 * once according to the role the process plays. initialize() runs initHooks. The host process
 * registers nothing and only logs the elapsed time. The supervisor process registers three hooks,
 * and guest processes register a long list gated by SDK level. Any failure while registering is
 * reported and rethrown. Afterwards, getStub looks a hook up by class, ensureHook re-injects one
 * hook when it asks for it, and rehookAll re-injects every registered hook.
 */
package com.seltatra.gaia.client.core;

import android.os.Build;
import android.util.Log;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.StopWatch;
import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.client.ipc.proxies.account.AccountHook;
import com.seltatra.gaia.client.e.d.activity.ActivityManagerHook;
import com.seltatra.gaia.client.e.d.activity.HandlerCallbackInstaller;
import com.seltatra.gaia.client.e.d.activity.HandlerHookManager;
import com.seltatra.gaia.client.e.d.alarm.AlarmManagerHook;
import com.seltatra.gaia.client.ipc.proxies.appops.AppOpsHook;
import com.seltatra.gaia.client.ipc.proxies.appwidget.AppWidgetHook;
import com.seltatra.gaia.client.ipc.proxies.audio.AudioHook;
import com.seltatra.gaia.client.hook.proxies.autofill.AutofillServiceHook;
import com.seltatra.gaia.client.ipc.proxies.captioning.CaptioningHook;
import com.seltatra.gaia.client.ipc.proxies.clipboard.ClipboardHook;
import com.seltatra.gaia.client.ipc.proxies.connectivity.ConnectivityHook;
import com.seltatra.gaia.client.ipc.proxies.content.ContentServiceHook;
import com.seltatra.gaia.client.contexthub.ContextHubService;
import com.seltatra.gaia.client.devicepolicy.DevicePolicyService;
import com.seltatra.gaia.client.display.DisplayManagerPatch;
import com.seltatra.gaia.client.dropbox.DropBoxManagerService;
import com.seltatra.gaia.client.fingerprint.FingerprintService;
import com.seltatra.gaia.client.graphicsstats.GraphicsStatsService;
import com.seltatra.gaia.client.inputmethod.InputMethodService;
import com.seltatra.gaia.client.ipc.proxies.instrumentation.InstrumentationHook;
import com.seltatra.gaia.client.ipc.proxies.job.JobServiceHook;
import com.seltatra.gaia.client.ipc.proxies.libcore.LibCoreHook;
import com.seltatra.gaia.client.ipc.proxies.media.router.MediaRouterHook;
import com.seltatra.gaia.client.ipc.proxies.media.session.MediaSessionHook;
import com.seltatra.gaia.client.ipc.proxies.mms.MmsHook;
import com.seltatra.gaia.client.ipc.proxies.mount.MountServiceHook;
import com.seltatra.gaia.client.ipc.proxies.network.NetworkManagementHook;
import com.seltatra.gaia.client.ipc.proxies.notification.NotificationHook;
import com.seltatra.gaia.client.e.d.packagemanager.PackageManagerHook;
import com.seltatra.gaia.client.ipc.proxies.persistentdata.PersistentDataBlockHook;
import com.seltatra.gaia.client.e.d.phonesubinfo.PhoneSubInfoHook;
import com.seltatra.gaia.client.e.d.power.PowerHook;
import com.seltatra.gaia.client.e.d.restrictions.RestrictionsHook;
import com.seltatra.gaia.client.e.d.search.SearchHook;
import com.seltatra.gaia.client.e.d.shortcut.ShortcutHook;
import com.seltatra.gaia.client.ipc.proxies.sms.SmsHook;
import com.seltatra.gaia.client.ipc.proxies.subscription.SubscriptionHook;
import com.seltatra.gaia.client.ipc.proxies.telephony.TelephonyHook;
import com.seltatra.gaia.client.ipc.proxies.telephony.TelephonyRegistryHook;
import com.seltatra.gaia.client.ipc.proxies.usagestats.UsageStatsHook;
import com.seltatra.gaia.client.ipc.proxies.user.UserManagerHook;
import com.seltatra.gaia.client.ipc.proxies.vibrator.VibratorHook;
import com.seltatra.gaia.client.hook.proxies.wifi.WifiServiceHook;
import com.seltatra.gaia.client.hook.proxies.wifiscanner.WifiScannerInstaller;
import com.seltatra.gaia.client.hook.proxies.window.WindowServiceHook;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class InvocationStubManager {

    /**
     * Set only after initHooks returns without throwing, so a failed initialization leaves it
     * false and a later initialize() call is not refused.
     */
    private static boolean initialized = false;

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static InvocationStubManager instance = new InvocationStubManager();
    private static final String logTag = GaiaConstants.getClassTag(InvocationStubManager.class);

    /**
     * Holds at most one hook per concrete class. The capacity of 13 is only a starting size; the
     * map grows as the guest list adds more entries.
     */
    private Map<Class<?>, Hook> stubs = new HashMap<>(13);

    private InvocationStubManager() {
    }

    public static InvocationStubManager getInstance() {
        return instance;
    }

    /**
     * Calls inject on every registered hook in turn. A failure is reported as a guest crash and
     * the loop moves on to the next hook, so one bad hook does not stop the rest from being
     * re-injected.
     */
    void rehookAll() {
        for (Hook hook : stubs.values()) {
            try {
                hook.inject();
            } catch (Throwable throwable) {
                BugReporterProxy.getInstance().reportCrash(throwable, "unknown", "guest", "HOOK_FAILED", null);
            }
        }
        // Runs after the loop, so adding to the map cannot disturb the iteration over its values.
        // The instrumentation hook is only put into the map here, not injected, and it replaces
        // any entry already held under its class.
        registerStub(InstrumentationHook.getInstance());
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A second call throws IllegalStateException once the first has completed. The two log lines
     * bracket the work and carry the process name.
     */
    public void initialize() {
        if (isInitialized()) {
            throw new IllegalStateException("InvocationStubManager Has been initialized.");
        }
        Logger.d(logTag, "onAttachBaseContext start on " + ClientContext.get().getProcessName());
        initHooks();
        initialized = true;
        Logger.d(logTag, "onAttachBaseContext over on " + ClientContext.get().getProcessName());
    }

    private void initHooks() {
        StopWatch s = new StopWatch("initHooks performance");
        s.start();
        // The role checks are tried in order host, supervisor, guest. A process matching none of
        // them registers nothing and logs no timing.
        if (ClientContext.get().isHostProcess()) {
            // if host
            String time = s.stop("host").describe();
            Log.d(logTag, time);
        } else if (ClientContext.get().isSupervisorProcess()) {
            try {
                registerStub(new ActivityManagerHook());
                registerStub(new HandlerCallbackInstaller());
                registerStub(new PackageManagerHook());
            } catch (Throwable throwable) {
                BugReporterProxy.getInstance().reportCrash(throwable, "unknown", "supervisor", "HOOK_FAILED", null);
                throw throwable;
            }
            String time = s.stop("supervisor").describe();
            Log.d(logTag, time);
        } else if (ClientContext.get().isGuestProcess()) {
            try {
                registerStub(new LibCoreHook());
                registerStub(new ActivityManagerHook());
                registerStub(new PackageManagerHook());
                // Uses the shared HandlerHookManager instance instead of a new object, so getStub
                // returns that same singleton.
                registerStub(HandlerHookManager.getInstance());
                registerStub(new SmsHook());
                registerStub(new SubscriptionHook());
                registerStub(new DropBoxManagerService());
                registerStub(new NotificationHook());
                registerStub(new WindowServiceHook());
                registerStub(new ClipboardHook());
                registerStub(new MountServiceHook());
                registerStub(new TelephonyHook());
                registerStub(new TelephonyRegistryHook());
                registerStub(new PhoneSubInfoHook());
                registerStub(new PowerHook());
                registerStub(new AppWidgetHook());
                registerStub(new AccountHook());
                registerStub(new AudioHook());
                registerStub(new SearchHook());
                registerStub(new ContentServiceHook());
                registerStub(new ConnectivityHook());

                // These blocks are cumulative, not exclusive: a device at Oreo or later passes
                // every check and registers all the hooks listed below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    registerStub(new UserManagerHook());
                    registerStub(new DisplayManagerPatch());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    registerStub(new VibratorHook());
                    // WindowServiceHook was already registered above. Because the map is keyed by
                    // class, this second instance replaces the first, so getStub returns this one.
                    registerStub(new WindowServiceHook());
                    registerStub(new CaptioningHook());
                    registerStub(new ContextHubService());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    registerStub(new AlarmManagerHook());
                    registerStub(new AppOpsHook());
                    registerStub(new MediaRouterHook());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    registerStub(new InputMethodService());
                    registerStub(new PersistentDataBlockHook());
                    registerStub(new MmsHook());
                    registerStub(new MediaSessionHook());
                    registerStub(new JobServiceHook());
                    registerStub(new RestrictionsHook());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    registerStub(new UsageStatsHook());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    registerStub(new GraphicsStatsService());
                    registerStub(new FingerprintService());
                    registerStub(new NetworkManagementHook());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    registerStub(new WifiScannerInstaller());
                    registerStub(new ShortcutHook());
                    registerStub(new DevicePolicyService());
                }
                if (BuildCompat.isOreoOrLater()) {
                    registerStub(new WifiServiceHook());
                    // The autofill hook is the only one here built with the client's Context.
                    registerStub(new AutofillServiceHook(ClientContext.get().getContext()));
                }
            } catch (Throwable throwable) {
                BugReporterProxy.getInstance().reportCrash(throwable, "unknown", "guest", "HOOK_FAILED", null);
                throw throwable;
            }
            String time = s.stop("guest").describe();
            Log.d(logTag, time);
        }
    }

    /**
     * Keys by the runtime class. A hook of the same class replaces the earlier entry, and a
     * subclass instance is found only by its own class, not by a parent class.
     */
    private void registerStub(Hook hook) {
        stubs.put(hook.getClass(), hook);
    }

    /**
     * The cast holds because registerStub stores each hook under its own runtime class. Returns
     * null when the class was never registered, for example in the host process or below the SDK
     * level that adds it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Hook> T getStub(Class<T> clazz) {
        return (T) stubs.get(clazz);
    }

    /**
     * Does nothing when the hook is not registered or does not report needing a rehook. A failed
     * inject is only logged here; it is neither reported as a crash nor rethrown, unlike the
     * failures in initHooks.
     */
    public <T extends Hook> void ensureHook(Class<T> stubClass) {
        Hook hook = getStub(stubClass);
        if (hook == null) {
            return;
        }
        if (!hook.needsRehook()) {
            return;
        }
        Logger.i(logTag, "ensureHook: rehook:", stubClass);
        try {
            hook.inject();
        } catch (Throwable e) {
            Logger.e(logTag, "ensureHook", e);
        }
    }

}
