/*
 * Holds the shared names and index rules for a host that runs guest apps in stub components spread
 * over two packages: a main package and a 64-bit helper package. A guest index of 200 or more
 * selects the helper package; lower indices select the main package. Several fields are computed
 * once, at class load, from whether the running VM is 64-bit. Helper-version checks query the
 * package manager through ClientContext on every call and fall back to the sentinel 1000000 when
 * the helper cannot be found. The nested classes group intent extra keys, prefixed broadcast
 * actions and flags.
 */
package com.seltatra.gaia;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.client.stub.GuestDialogStub;
import com.seltatra.gaia.client.stub.GuestJobProxy;
import com.seltatra.gaia.client.stub.GuestServiceStub;
import com.seltatra.gaia.client.stub.GuestShortcutProxyActivity;
import com.seltatra.gaia.client.stub.ResolverActivity;
import com.seltatra.gaia.download.DownloadTags;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.dalvik.system.VMRuntimeN;

import java.util.Locale;

public class GaiaConstants {

    public static final String BADGER_CHANGE_ACTION = "com.seltatra.gaia.BADGER_CHANGE";
    public static final String UNSET_SIGNATURE = "00000000000000";

    public static final String DEFAULT_KEY_PATTERN = "1-1-1-1-1-1-1-1-1-1-1-1";
    /**
     * buildProviderStubAuthority picks one of these two prefixes, and getIndexedProviderStub
     * appends the guest index to the result.
     */
    private static final String GUEST_PROVIDER_STUB_PREFIX = "_gaia_guest_provider_stub_";
    private static final String GUEST_PROVIDER_STUB_PREFIX_64 = "_gaia_64agent_guest_provider_stub_";
    public static final String PACKAGE_NAME = "com.parallelapps.dualappspro";
    public static final String PACKAGE_NAME_64 = "com.parallelapps.dualappspro.helper64";
    public static final String INVALID_PACKAGE = "com.seltatra.internal.invalid";
    public static final String OUTSIDER_ACTIVITY_PREFIX = "_GaiaOutsiderAct_";
    /**
     * ProtectedActions puts this prefix in front of platform action strings.
     */
    public static final String PROTECTED_PREFIX = "_GaiaProtected_";
    public static final String RECEIVER_PREFIX = "_GaiaSReceiver_";
    public static final int MAIN_GUEST_INDEX = 0;
    public static final int MAX_GUEST_INDEX = 63;
    /**
     * Same value, 200, as MIN_64BIT_GUEST_INDEX, the lowest index that is64BitGuestIndex treats as
     * 64-bit.
     */
    public static final int GUEST_INDEX_LIMIT = 200;
    public static final int GUEST_PROCESS_LIMIT = 250;
    public static final int AUX_CODE_110 = 110;
    public static final int AUX_CODE_300 = 300;
    public static final int ARCH_BITS_64 = 64;
    public static final int AUX_CODE_51 = 51;
    public static final String USER_HANDLE_EXTRA = "android.intent.extra.user_handle";
    public static final String DOWNLOAD_PROVIDER_SUFFIX = ".DownloadProviderProxy";
    /**
     * Outer class names resolved at class load; the getGuest*Name methods append "$Guest" and an
     * index to them.
     */
    private static final String GUEST_ACTIVITY_CLASS = GuestActivityStub.class.getName();
    private static final String GUEST_DIALOG_CLASS = GuestDialogStub.class.getName();
    private static final String GUEST_SERVICE_CLASS = GuestServiceStub.class.getName();
    public static final int MAX_SLOTS = 8;
    public static final String INSIDE_OUTSIDE_TAG = "INSIDE_OUTSIDE_TAG";
    /**
     * Not final, so other code can reassign it, and readers see whatever value it holds at that
     * moment.
     */
    public static String GUEST_JOB_PROXY_CLASS = GuestJobProxy.class.getName();
    public static String GUEST_SHORTCUT_PROXY_CLASS = GuestShortcutProxyActivity.class.getName();
    /**
     * A null name gives false, because equals is called on the constants.
     */
    public static boolean isHostPackage(String packageName) {
        return PACKAGE_NAME.equals(packageName) || PACKAGE_NAME_64.equals(packageName);
    }
    public static String RESOLVER_ACTIVITY_CLASS = ResolverActivity.class.getName();

    public static class ModeValues {
        public static final int MODE_NONE = 0;
        public static final int MODE_SINGLE = 1;
        public static final int MODE_MULTI = 2;
    }

    public static class BinaryState {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    public static class InternalKeys {
        public static final String INIT_PROCESS_KEY = "_GAIA|_init_process_";
        public static final String ROOT_THREAD_GROUP_NAME = "GaiaRootThreadGroup";
        public static final String LABEL_NAME_SUFFIX = ".label_name";
        public static final String APP_ICON_SUFFIX = ".app_icon";
    }

    public static class ProtectedActions {
        /**
         * Each action is the prefix plus the platform string, e.g.
         * "_GaiaProtected_android.intent.action.PACKAGE_ADDED", so it is distinct from the real
         * system broadcast.
         */
        public static final String PACKAGE_ADDED_ACTION = PROTECTED_PREFIX + Intent.ACTION_PACKAGE_ADDED;
        public static final String PACKAGE_REMOVED_ACTION = PROTECTED_PREFIX + Intent.ACTION_PACKAGE_REMOVED;
        public static final String PACKAGE_CHANGED_ACTION = PROTECTED_PREFIX + Intent.ACTION_PACKAGE_CHANGED;
        public static final String USER_ADDED_ACTION = PROTECTED_PREFIX + "android.intent.action.USER_ADDED";
        public static final String USER_REMOVED_ACTION = PROTECTED_PREFIX + "android.intent.action.USER_REMOVED";
        public static final String USER_CHANGED_ACTION = PROTECTED_PREFIX + "android.intent.action.USER_CHANGED";
        public static final String USER_STARTED_ACTION = PROTECTED_PREFIX + "android.intent.action.USER_STARTED";
        public static final String USER_STARTING_ACTION = PROTECTED_PREFIX + Intent.ACTION_USER_STARTING;
        public static final String USER_STOPPING_ACTION = PROTECTED_PREFIX + Intent.ACTION_USER_STOPPING;
        public static final String LOGIN_ACCOUNTS_CHANGED_ACTION = PROTECTED_PREFIX + AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION;
    }

    public static class IntentExtras {
        /**
         * Keys are matched as exact strings, so the sender and the receiver of an extra must both
         * use these constants.
         */
        public static final String SPLASH_KEY = "_GAIA|_splash_";
        public static final String UID_KEY = "_GAIA|_uid_";
        public static final String PENDING_PROXY_KEY = "_GAIA|_pending_proxy_";
        public static final String GUEST_PACKAGE_EXTRA = "gaiaguestpkg";
        public static final String SERVICE_FETCHER_BINDER_KEY = "GaiaKey@_service_fetcher_binder_";
        public static final String SUPERVISOR_PID_KEY = "GaiaKey@_supervisor_pid_";
        public static final String SUPERVISOR_UID_KEY = "GaiaKey@_supervisor_uid_";
        public static final String GUEST_PROCESS_RECORD_UUID_KEY = "GaiaKey@_guest_process_record_uuid_";
        public static final String GUEST_PROCESS_CHANGED_KEY = "GaiaKey@_guest_process_changed";
        public static final String VUID_KEY = "_GAIA|_vuid_";
        public static final String VPID_KEY = "_GAIA|_vpid_";
        public static final String PROCESS_KEY = "_GAIA|_process_";
        public static final String PKG_KEY = "_GAIA|_pkg_";
        public static final String PID_KEY = "_GAIA|_pid_";
        public static final String CLIENT_KEY = "_GAIA|_client_";
        public static final String INTENT_KEY = "_GAIA|_intent_";
        public static final String RESOLVED_TYPE_KEY = "_GAIA|_resolved_type_";
        public static final String COMPONENT_INFO_KEY = "_GAIA|_component_info_";
        public static final String COMPONENT_NAME_KEY = "_GAIA|_component_name_";
        public static final String USER_ID_KEY = "_GAIA|_user_id_";
        public static final String UUID_KEY = "_GAIA|_uuid_";
        public static final String TOKEN_KEY = "_GAIA|_token_";
        public static final String OP_START_ACT_RESULT_KEY = "_GAIA|_op_start_act_result_to";
        public static final String UI_CALLBACK_KEY = "_GAIA|_ui_callback_";
        public static final String SENDER_KEY = "_GAIA|_sender_";
        public static final String URI_KEY = "_GAIA|_uri_";
        public static final String FROM_INNER_KEY = "_GAIA|_from_inner_";
        public static final String TARGET_PKG_KEY = "_GAIA|_target_pkg_";
        public static final String CREATOR_KEY = "_GAIA|_creator_";
        public static final String PRIVILEGE_PKG_KEY = "_GAIA|_privilege_pkg_";
    }

    public static class FakeWifiInfo {
        /**
         * Mutable statics shared by the whole process. BSSID_ONE, BSSID_TWO and WIFI_NAME copy
         * their sources only at class load, so reassigning FAKE_MAC_ONE later leaves BSSID_ONE
         * unchanged.
         */
        public static boolean enabled = false;
        public static String FAKE_MAC_ONE = "66:55:44:33:22:11";
        public static String FAKE_MAC_TWO = "11:22:33:44:55:66";
        public static String FAKE_SSID = "GAIAWIFI";
        public static String BSSID_ONE = FAKE_MAC_ONE;
        public static String BSSID_TWO = FAKE_MAC_TWO;
        public static String WIFI_NAME = FAKE_SSID;
    }

    public static class FeatureFlags {

        public static final boolean FEATURE_A = false;
        public static final boolean FEATURE_B = false;
        public static final boolean FEATURE_C = false;
        public static final boolean FEATURE_D = true;
        public static final boolean FEATURE_E = false;
        public static final boolean FEATURE_F = false;
        public static final boolean FEATURE_G = true;

        public static final boolean FEATURE_H = true;
    }

    /**
     * Each call runs two package-manager lookups. The result is true only if the version is not
     * 1000000 and is at least 200: a missing helper gives 1000000 and false, and version 150 gives
     * false.
     */
    public static boolean is64BitHelperInstalled() {
        return getHelperVersionCode() != NOT_INSTALLED_VERSION && getHelperVersionCode() >= MIN_64BIT_GUEST_INDEX;
    }

    public static final boolean DEBUG_FLAG = true;
    private static final int MIN_64BIT_GUEST_INDEX = 200;
    private static final int NOT_INSTALLED_VERSION = 1000000;

    /**
     * Evaluated in the static initializer, so a failure here stops GaiaConstants from loading at
     * all. NATIVE_LIB_NAME, NATIVE_LIB_PATH, CURRENT_PACKAGE and OTHER_PACKAGE all derive from it.
     */
    public static final boolean IS_64BIT_VM = VMRuntimeN.Util.isRunning64BitVM();

    public static final String NATIVE_LIB_NAME = IS_64BIT_VM ?
            NativeLibraryHelperCompat.LIB_NAME_64 : NativeLibraryHelperCompat.LIB_NAME_32;

    public static final String NATIVE_LIB_PATH = NativeLibraryHelperCompat.getLibPath(NATIVE_LIB_NAME);

    /**
     * CURRENT_PACKAGE is the package that matches this process's VM width, and OTHER_PACKAGE below
     * is the other one.
     */
    public static final String CURRENT_PACKAGE = IS_64BIT_VM ? PACKAGE_NAME_64 : PACKAGE_NAME;

    /**
     * Any Throwable is logged and mapped to 1000000, including a missing helper package or a
     * failure in the ClientContext chain; a null PackageInfo maps to the same value.
     */
    private static int getHelperVersionCode() {
        try {
            PackageInfo pi = ClientContext.get().getContext().getPackageManager().getPackageInfo(PACKAGE_NAME_64, 0);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Throwable err) {
            Logger.log(DownloadTags.TAG, "64bit support not installed yet");
        }
        return NOT_INSTALLED_VERSION;
    }


    public static final String OTHER_PACKAGE = IS_64BIT_VM ? PACKAGE_NAME : PACKAGE_NAME_64;

    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Delegates the decision to GaiaPackageFilter.accept.
     */
    public static boolean shouldHandlePackage(String packageName) {
        if (GaiaPackageFilter.accept(packageName)) {
            return true;
        }
        return false;
    }

    public static String getDefaultProviderStubAuthority() {
        // The index -1 makes the VM's own width choose the side instead of an index.
        return buildProviderStubAuthority(-1);
    }

    public static String getProviderStubAuthority(int gaiaGuestIndex) {
        return buildProviderStubAuthority(gaiaGuestIndex);
    }

    /**
     * Traces: index 5 is below 200, giving PACKAGE_NAME + "._gaia_guest_provider_stub_". Index 200
     * with helper version 1 gives the bare "_gaia_64agent_guest_provider_stub_". With the helper
     * missing, the sentinel 1000000 is not below 2, so the result is PACKAGE_NAME_64 plus "." plus
     * that prefix.
     */
    private static String buildProviderStubAuthority(int gaiaGuestIndex) {
        boolean is64Guest = gaiaGuestIndex < 0 ? IS_64BIT_VM : is64BitGuestIndex(gaiaGuestIndex);
        if (is64Guest) {
            if (getHelperVersionCode() < 2) {
                return GUEST_PROVIDER_STUB_PREFIX_64;
            } else {
                return PACKAGE_NAME_64 + "." + GUEST_PROVIDER_STUB_PREFIX_64;
            }

        } else {
            return PACKAGE_NAME + "." + GUEST_PROVIDER_STUB_PREFIX;
        }
    }

    public static String getIndexedProviderStub(int gaiaGuestIndex) {
        // Appends the index in decimal, e.g. 3 gives PACKAGE_NAME +
        // "._gaia_guest_provider_stub_3". Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale, and the same holds for the name formats below.
        return String.format(Locale.ENGLISH, "%s%d", getProviderStubAuthority(gaiaGuestIndex), gaiaGuestIndex);
    }

    public static boolean isGuestServiceName(String name) {
        // A prefix test, so "…GuestServiceStub$Guest7" matches, and so does the outer class name
        // by itself.
        return name != null && name.startsWith(GUEST_SERVICE_CLASS);
    }

    public static String getPackageForIndex(int gaiaGuestIndex) {
        return is64BitGuestIndex(gaiaGuestIndex) ? PACKAGE_NAME_64 : PACKAGE_NAME;
    }

    /**
     * Builds a nested-class binary name. For example, 5 gives
     * "com.seltatra.gaia.client.stub.GuestActivityStub$Guest5".
     */
    public static String getGuestActivityName(int index) {
        return String.format(Locale.ENGLISH, "%s$Guest%d", GUEST_ACTIVITY_CLASS, index);
    }

    public static String getGuestDialogName(int index) {
        return String.format(Locale.ENGLISH, "%s$Guest%d", GUEST_DIALOG_CLASS, index);
    }

    public static String getGuestServiceName(int index) {
        return String.format(Locale.ENGLISH, "%s$Guest%d", GUEST_SERVICE_CLASS, index);
    }

    public static ComponentName getGuestServiceComponent(int gaiaGuestIndex) {
        // Package and class both follow the index: 200 gives PACKAGE_NAME_64 with
        // "…GuestServiceStub$Guest200", and 7 gives PACKAGE_NAME with "…$Guest7".
        return new ComponentName(getPackageForIndex(gaiaGuestIndex), getGuestServiceName(gaiaGuestIndex));
    }

    public static String getClassTag(Class<?> clazz) {
        // E.g. FromLayoutFileLayout.class gives "asdf-FromLayoutFileLayout".
        return "asdf-" + clazz.getSimpleName();
    }

    public static boolean is64BitGuestIndex(int gaiaGuestIndex) {
        // 199 gives false and 200 gives true; negative indices, such as the -1 used for the
        // default authority, give false.
        return gaiaGuestIndex >= MIN_64BIT_GUEST_INDEX;
    }

    /**
     * This method and the next differ only in the package prefix; both append the same provider
     * class path.
     */
    public static String getProcessTaskManagerProviderName() {
        return PACKAGE_NAME + ".gaia.service.GuestProcessTaskManagerProvider";
    }

    public static String getProcessTaskManagerProviderName64() {
        return PACKAGE_NAME_64 + ".gaia.service.GuestProcessTaskManagerProvider";
    }

    /**
     * 1024 × 1024 = 1048576, computed in long and stored boxed as a Long.
     */
    public static final Long ONE_MEGABYTE = 1024L * 1024;
}
