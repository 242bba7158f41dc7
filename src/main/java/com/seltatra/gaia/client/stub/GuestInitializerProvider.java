/*
 * Answers a single call() method and serves no data: any other method, and every query, insert,
 * update, delete or type lookup, yields null or zero. When the method equals the init-process key,
 * initProcess reads a process name, package, vuid and vpid from the extras. It records them in the
 * shared ClientContext, but only if this process holds no identity yet or holds that same one. It
 * then returns a bundle carrying the AppBindingClient binder, this process's pid, a changed flag
 * and, when changed, the identity already held. The numbered nested subclasses run the same logic
 * under their own class names.
 */
package com.seltatra.gaia.client.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.GaiaConstants.InternalKeys;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.StopWatch;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * In start-up, the guest process will get necessary info from {@link GuestInitializerProvider}
 */

public class GuestInitializerProvider extends ContentProvider {
    /**
     * Derived from this parent class, so every numbered subclass logs under the same tag; onCreate
     * adds the concrete class name to tell them apart.
     */
    private static final String TAG = GaiaConstants.getClassTag(GuestInitializerProvider.class);

    /**
     * The nested subclasses declare no members and inherit everything, so each behaves exactly
     * like the parent. Only their class names differ: they run Guest0 to Guest63, then Guest200 to
     * Guest250.
     */
    public static class Guest0 extends GuestInitializerProvider { }
    public static class Guest1 extends GuestInitializerProvider { }
    public static class Guest2 extends GuestInitializerProvider { }
    public static class Guest3 extends GuestInitializerProvider { }
    public static class Guest4 extends GuestInitializerProvider { }
    public static class Guest5 extends GuestInitializerProvider { }
    public static class Guest6 extends GuestInitializerProvider { }
    public static class Guest7 extends GuestInitializerProvider { }
    public static class Guest8 extends GuestInitializerProvider { }
    public static class Guest9 extends GuestInitializerProvider { }
    public static class Guest10 extends GuestInitializerProvider { }
    public static class Guest11 extends GuestInitializerProvider { }
    public static class Guest12 extends GuestInitializerProvider { }
    public static class Guest13 extends GuestInitializerProvider { }
    public static class Guest14 extends GuestInitializerProvider { }
    public static class Guest15 extends GuestInitializerProvider { }
    public static class Guest16 extends GuestInitializerProvider { }
    public static class Guest17 extends GuestInitializerProvider { }
    public static class Guest18 extends GuestInitializerProvider { }
    public static class Guest19 extends GuestInitializerProvider { }
    public static class Guest20 extends GuestInitializerProvider { }
    public static class Guest21 extends GuestInitializerProvider { }
    public static class Guest22 extends GuestInitializerProvider { }
    public static class Guest23 extends GuestInitializerProvider { }
    public static class Guest24 extends GuestInitializerProvider { }
    public static class Guest25 extends GuestInitializerProvider { }
    public static class Guest26 extends GuestInitializerProvider { }
    public static class Guest27 extends GuestInitializerProvider { }
    public static class Guest28 extends GuestInitializerProvider { }
    public static class Guest29 extends GuestInitializerProvider { }
    public static class Guest30 extends GuestInitializerProvider { }
    public static class Guest31 extends GuestInitializerProvider { }
    public static class Guest32 extends GuestInitializerProvider { }
    public static class Guest33 extends GuestInitializerProvider { }
    public static class Guest34 extends GuestInitializerProvider { }
    public static class Guest35 extends GuestInitializerProvider { }
    public static class Guest36 extends GuestInitializerProvider { }
    public static class Guest37 extends GuestInitializerProvider { }
    public static class Guest38 extends GuestInitializerProvider { }
    public static class Guest39 extends GuestInitializerProvider { }
    public static class Guest40 extends GuestInitializerProvider { }
    public static class Guest41 extends GuestInitializerProvider { }
    public static class Guest42 extends GuestInitializerProvider { }
    public static class Guest43 extends GuestInitializerProvider { }
    public static class Guest44 extends GuestInitializerProvider { }
    public static class Guest45 extends GuestInitializerProvider { }
    public static class Guest46 extends GuestInitializerProvider { }
    public static class Guest47 extends GuestInitializerProvider { }
    public static class Guest48 extends GuestInitializerProvider { }
    public static class Guest49 extends GuestInitializerProvider { }
    public static class Guest50 extends GuestInitializerProvider { }
    public static class Guest51 extends GuestInitializerProvider { }
    public static class Guest52 extends GuestInitializerProvider { }
    public static class Guest53 extends GuestInitializerProvider { }
    public static class Guest54 extends GuestInitializerProvider { }
    public static class Guest55 extends GuestInitializerProvider { }
    public static class Guest56 extends GuestInitializerProvider { }
    public static class Guest57 extends GuestInitializerProvider { }
    public static class Guest58 extends GuestInitializerProvider { }
    public static class Guest59 extends GuestInitializerProvider { }
    public static class Guest60 extends GuestInitializerProvider { }
    public static class Guest61 extends GuestInitializerProvider { }
    public static class Guest62 extends GuestInitializerProvider { }
    public static class Guest63 extends GuestInitializerProvider { }
    public static class Guest200 extends GuestInitializerProvider { }
    public static class Guest201 extends GuestInitializerProvider { }
    public static class Guest202 extends GuestInitializerProvider { }
    public static class Guest203 extends GuestInitializerProvider { }
    public static class Guest204 extends GuestInitializerProvider { }
    public static class Guest205 extends GuestInitializerProvider { }
    public static class Guest206 extends GuestInitializerProvider { }
    public static class Guest207 extends GuestInitializerProvider { }
    public static class Guest208 extends GuestInitializerProvider { }
    public static class Guest209 extends GuestInitializerProvider { }
    public static class Guest210 extends GuestInitializerProvider { }
    public static class Guest211 extends GuestInitializerProvider { }
    public static class Guest212 extends GuestInitializerProvider { }
    public static class Guest213 extends GuestInitializerProvider { }
    public static class Guest214 extends GuestInitializerProvider { }
    public static class Guest215 extends GuestInitializerProvider { }
    public static class Guest216 extends GuestInitializerProvider { }
    public static class Guest217 extends GuestInitializerProvider { }
    public static class Guest218 extends GuestInitializerProvider { }
    public static class Guest219 extends GuestInitializerProvider { }
    public static class Guest220 extends GuestInitializerProvider { }
    public static class Guest221 extends GuestInitializerProvider { }
    public static class Guest222 extends GuestInitializerProvider { }
    public static class Guest223 extends GuestInitializerProvider { }
    public static class Guest224 extends GuestInitializerProvider { }
    public static class Guest225 extends GuestInitializerProvider { }
    public static class Guest226 extends GuestInitializerProvider { }
    public static class Guest227 extends GuestInitializerProvider { }
    public static class Guest228 extends GuestInitializerProvider { }
    public static class Guest229 extends GuestInitializerProvider { }
    public static class Guest230 extends GuestInitializerProvider { }
    public static class Guest231 extends GuestInitializerProvider { }
    public static class Guest232 extends GuestInitializerProvider { }
    public static class Guest233 extends GuestInitializerProvider { }
    public static class Guest234 extends GuestInitializerProvider { }
    public static class Guest235 extends GuestInitializerProvider { }
    public static class Guest236 extends GuestInitializerProvider { }
    public static class Guest237 extends GuestInitializerProvider { }
    public static class Guest238 extends GuestInitializerProvider { }
    public static class Guest239 extends GuestInitializerProvider { }
    public static class Guest240 extends GuestInitializerProvider { }
    public static class Guest241 extends GuestInitializerProvider { }
    public static class Guest242 extends GuestInitializerProvider { }
    public static class Guest243 extends GuestInitializerProvider { }
    public static class Guest244 extends GuestInitializerProvider { }
    public static class Guest245 extends GuestInitializerProvider { }
    public static class Guest246 extends GuestInitializerProvider { }
    public static class Guest247 extends GuestInitializerProvider { }
    public static class Guest248 extends GuestInitializerProvider { }
    public static class Guest249 extends GuestInitializerProvider { }
    public static class Guest250 extends GuestInitializerProvider { }

    /**
     * Logs getClass() rather than the parent class, so the log names the numbered subclass
     * actually created, e.g. com.seltatra.gaia.client.stub.GuestInitializerProvider.Guest5.
     * Returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        Logger.d(TAG, "StubContentProvider.onCreate() for " + getClass().getCanonicalName());
        return true;
    }

    /**
     * Returns no cursor; no table is backed by this provider, and all work goes through call().
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Nothing is stored, so no inserted row URI exists to return.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Reports zero rows affected; nothing is deleted.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Reports zero rows updated; nothing is changed.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Dispatches on the method string; arg is only logged, and extras is passed on only for the
     * init-process method.
     */
    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        Logger.verbose(TAG, new Object[]{"call initGuestProcess method:", method, " arg:", arg});

        Bundle result = null;
        // Comparing with the constant on the left keeps this check free of a call on method. Any
        // other method string leaves result null, which goes back to the caller as-is.
        if (InternalKeys.INIT_PROCESS_KEY.equals(method)) {
            result = initProcess(extras);
        }

        return result;
    }

    /**
     * init guest process
     *
     * @param extras Bundle
     * @return Bundle
     */
    private Bundle initProcess(Bundle extras) {
        // extras must not be null: the first getString on it below would throw
        // NullPointerException, and that would reach the caller of call().
        Logger.trace(TAG, "initGuestProcess() start on process(%s) with extras: %s",
                ClientContext.get().getCurrentProcessName(),
                extras);

        // Started before any work, so the total logged at the end covers reading the extras, the
        // identity check and building the reply.
        StopWatch initGuestProcess = new StopWatch("initGuestProcess performance");
        initGuestProcess.start();

        // Fetched before the identity check; its binder is returned in every reply, whether or not
        // the process changed.
        AppBindingClient appBindingClient = AppBindingClient.getInstance();

        // A missing key is not rejected: Bundle returns null for an absent string and 0 for an
        // absent int, and those values flow into initProcess unchanged.
        String processName = extras.getString(IntentExtras.PROCESS_KEY);
        String packageName = extras.getString(IntentExtras.PKG_KEY);
        int vuid = extras.getInt(IntentExtras.VUID_KEY);
        int vpid = extras.getInt(IntentExtras.VPID_KEY);

        // A null old process name means this process has never been given an identity. In that
        // case processChanged below is false whatever the incoming values are.
        String processNameOld = ClientContext.get().getProcessName();
        int vuidOld = ClientContext.get().getVuid();
        // Changed means an identity already exists and the incoming one differs in vuid or process
        // name. Example: old ("com.a:remote", 10001) and incoming ("com.a:remote", 10002) gives
        // true. Old null gives false, and identical values give false too. TextUtils.equals also
        // treats two nulls as equal.
        boolean processChanged = processNameOld != null
                && (vuid != vuidOld || !TextUtils.equals(processName, processNameOld));
        Logger.verbose(TAG, new Object[]{"initGuestProcess() (processNameOld != null):", processNameOld != null,
                " (vuid != vuidOld):", vuid != vuidOld, " !TextUtils.equals(processName, processNameOld)",
                !TextUtils.equals(processName, processNameOld)});
        // On a change the existing identity is kept: initProcess is not called, so a second caller
        // cannot overwrite what the process already holds.
        if (processChanged) {
            Logger.verbose(TAG, new Object[]{"initGuestProcess() processChanged"});
        } else {
            Logger.info(TAG, "initGuestProcess() init guest process with pkg(%s) processName(%s) vuid(%s) vpid(%s)",
                    packageName, processName, vuid, vpid);
            // Reached on the first call and also on a repeat with the same name and vuid. In the
            // repeat case the same values, and the possibly new package and vpid, are passed
            // again.
            ClientContext.get().initProcess(packageName, processName, vuid, vpid);
        }

        // The reply is built fresh on each call and owned by the caller.
        Bundle bundle = new Bundle();
        // Hands the caller a binder to this process's AppBindingClient. BundleCompat.putBinder is
        // used here; the other values go in with the plain Bundle put methods.
        BundleCompat.putBinder(bundle, IntentExtras.CLIENT_KEY, appBindingClient.asBinder());
        // The pid comes from ClientContext, not from the extras, so the caller learns which
        // process answered.
        bundle.putInt(IntentExtras.PID_KEY, ClientContext.get().getPid());
        // Always written, so the caller can read the flag without checking whether the key exists.
        bundle.putBoolean(IntentExtras.GUEST_PROCESS_CHANGED_KEY, processChanged);
        // Only on a change does the reply carry the identity this process already holds, so the
        // caller can see which package, process, vuid and vpid it is actually bound to.
        if (processChanged) {
            bundle.putString(IntentExtras.PROCESS_KEY, ClientContext.get().getProcessName());
            bundle.putString(IntentExtras.PKG_KEY, ClientContext.get().getPackageName());
            bundle.putInt(IntentExtras.VUID_KEY, ClientContext.get().getVuid());
            bundle.putInt(IntentExtras.VPID_KEY, ClientContext.get().getVpid());
        }

        // Logs the elapsed time from the stopwatch started at the top of this method.
        Logger.d(TAG, initGuestProcess.getTotalTime().describe());
        return bundle;
    }

}
