package com.seltatra.gaia.client.packages;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.HashSet;

/**
 * Fixed rules on the intents and processes of the guests, built once at class load. Each name
 * check is an exact match, and null gives false.
 */
public class ClientIntentFilter {

    /**
     * Broadcasts the system delivers only to receivers registered at runtime, never to a
     * manifest receiver.
     */
    private static final HashSet<String> registeredOnlyActions = new HashSet<>();

    /**
     * Implicit system broadcasts that manifest receivers still get from Android 8.0 on.
     */
    private static final HashSet<String> implicitExemptedActions = new HashSet<>();

    static {
        registeredOnlyActions.add(Intent.ACTION_TIME_TICK);
        registeredOnlyActions.add(Intent.ACTION_SCREEN_ON);
        registeredOnlyActions.add(Intent.ACTION_SCREEN_OFF);
        registeredOnlyActions.add(Intent.ACTION_BATTERY_CHANGED);
        registeredOnlyActions.add(Intent.ACTION_CONFIGURATION_CHANGED);

        implicitExemptedActions.add(Intent.ACTION_BOOT_COMPLETED);
        implicitExemptedActions.add(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        implicitExemptedActions.add(Intent.ACTION_LOCALE_CHANGED);
        implicitExemptedActions.add(Intent.ACTION_TIMEZONE_CHANGED);
        implicitExemptedActions.add(Intent.ACTION_TIME_CHANGED);
        implicitExemptedActions.add(Intent.ACTION_PACKAGE_DATA_CLEARED);
        implicitExemptedActions.add(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        implicitExemptedActions.add(Intent.ACTION_NEW_OUTGOING_CALL);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_MOUNTED);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_UNMOUNTED);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_REMOVED);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_EJECT);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_CHECKING);
        implicitExemptedActions.add(Intent.ACTION_MEDIA_BAD_REMOVAL);
        implicitExemptedActions.add("android.provider.Telephony.SMS_RECEIVED");
        implicitExemptedActions.add("android.provider.Telephony.WAP_PUSH_RECEIVED");
        implicitExemptedActions.add("android.intent.action.PHONE_STATE");
        implicitExemptedActions.add("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        implicitExemptedActions.add("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        implicitExemptedActions.add("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
        implicitExemptedActions.add("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        implicitExemptedActions.add("android.hardware.usb.action.USB_DEVICE_DETACHED");
    }

    public static boolean isRegisteredOnly(String action) {
        return registeredOnlyActions.contains(action);
    }

    /**
     * From Android 8.0 on, the system's implicit broadcasts ("android." actions) reach manifest
     * receivers only when exempted.
     */
    public static boolean isImplicitRestricted(String action) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && action != null && action.startsWith("android.");
    }

    public static boolean isImplicitExempted(String action) {
        return implicitExemptedActions.contains(action);
    }

    /**
     * A guest's main process of a social app, which is kept in the foreground so that its
     * messages arrive.
     */
    public static boolean isPrivilegedProcess(String process) {
        return PackageLists.isSocialPackage(process);
    }

    /**
     * An intent a guest may not send: it names a component or package of another parallel-app
     * engine, which cannot run inside this one.
     */
    public static boolean isProxyIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        return isProxyComponent(intent.getComponent()) || PackageLists.isParallelPackage(intent.getPackage());
    }

    public static boolean isProxyComponent(ComponentName component) {
        return component != null && PackageLists.isParallelPackage(component.getPackageName());
    }
}
