/*
 * Base class for intercepting one proxied method, matched by name only, so all overloads of a name
 * share a hook. ProxyFactory's handler uses a hook only while isEnabled is true and shouldProxy
 * agrees. It then calls invokeMethod and passes that result through afterInvoke to the caller. The
 * defaults make a hook pass-through, so subclasses override only the step they change. The static
 * helpers read process and guest state from ClientContext. They resolve components either through
 * PackageQuery or through the host package manager. The log setting comes from @AutoLog on the
 * concrete class and stays null without it, leaving the factory's setting in force.
 */
package com.seltatra.gaia.client.hook;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.base.AutoLog;
import com.seltatra.gaia.client.proxy2.LocationProxy;
import com.seltatra.gaia.client.proxy2.PackageQuery;
import com.seltatra.gaia.genum.AutoLogSetting;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.intent.IntentSanitizer;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.DeviceInfo;

import java.lang.reflect.Method;

public abstract class MethodHook {

    /**
     * Used as the registry key; a null or empty name makes HookRegistry drop the hook.
     */
    public abstract String getMethodName();

    /**
     * When false, ProxyFactory calls the original method and ignores this hook's log setting.
     */
    private boolean enabled = true;
    private AutoLogSetting logSetting;

    public MethodHook() {
        // getClass() is the runtime subclass, so the annotation is read from the concrete hook.
        AutoLog autoLogAnnotation = this.getClass().getAnnotation(AutoLog.class);
        if (autoLogAnnotation != null) {
            logSetting = autoLogAnnotation.value();
        }
    }

    public static String getPackageName() {
        return ClientContext.get().getPackageName();
    }

    public static String getProcessName() {
        return ClientContext.get().getProcessName();
    }

    protected static Context getContext() {
        return ClientContext.get().getContext();
    }

    protected static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    protected static boolean isGuestRunning() {
        return ClientContext.get().isGuestRunning();
    }

    protected static boolean isStartedByGuest() {
        return ClientContext.get().isStartedByGuest();
    }

    protected static int getCurrentUserId() {
        return ClientContext.get().getCurrentUserId();
    }

    /**
     * Returns the same value as getCurrentUserId.
     */
    public static int getCallingUserId() {
        return ClientContext.get().getCurrentUserId();
    }

    /**
     * Also returns ClientContext's current user id.
     */
    protected static int getTargetUserId() {
        return ClientContext.get().getCurrentUserId();
    }

    protected static int getAppUid() {
        return ClientContext.get().getAppUid();
    }

    protected static int getVersionCode() {
        return ClientContext.get().getVersionCode();
    }

    protected static DeviceInfo getDeviceInfo() {
        return AppBindingClient.getInstance().getDeviceInfo();
    }

    /**
     * An unknown package yields null instead of a NameNotFoundException.
     */
    protected static ApplicationInfo getApplicationInfo(String pkg) {
        try {
            return getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected static boolean isPackageRegistered() {
        // True when LocationProxy reports a non-zero cell count for this virtual user and process
        // name.
        return LocationProxy.getInstance().getCellCount(GaiaUserHandle.myVuserId(), getProcessName()) != 0;
    }

    /**
     * An exception from the target arrives wrapped in InvocationTargetException, which
     * ProxyFactory unwraps before rethrowing.
     */
    public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AutoLogSetting getLogSetting() {
        return logSetting;
    }

    /**
     * Receives whatever invokeMethod returned; the value returned here is what the proxy's caller
     * gets.
     */
    public Object afterInvoke(Object who, Method method, Object[] args, Object result) {
        return result;
    }

    /**
     * Returning false skips invokeMethod and afterInvoke; the original method runs on the base
     * object instead.
     */
    public boolean shouldProxy(Object who, Method method, Object... args) {
        return true;
    }

    public static boolean isVirtualPackage(String pkg) {
        return GuestAppManager.getInstance().isAppInstalled(pkg);
    }

    /**
     * The result is ComponentUtils.isBlockedApp's answer for this application info.
     */
    public static boolean isVirtualApp(ApplicationInfo applicationInfo) {
        return ComponentUtils.isBlockedApp(applicationInfo);
    }

    protected static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    protected static PackageManager getHostPackageManager() {
        return ClientContext.get().getHostPackageManager();
    }

    protected static boolean isGuestIntent(Intent intent) {
        // The result is ComponentUtils.isInvalidIntent's answer for this intent.
        return ComponentUtils.isInvalidIntent(intent);
    }

    protected static boolean isForwardedIntent(Intent intent) {
        return IntentSanitizer.isForwardedIntent(intent);
    }

    protected static void prepareIntent(Intent intent) {
        IntentSanitizer.prepareIntent(intent);
    }

    protected static void restoreIntent(Intent intent) {
        IntentSanitizer.restoreIntent(intent);
    }

    protected static boolean hasHostComponent(Intent intent) {
        return ComponentUtils.hasHostComponent(intent);
    }

    protected static boolean isHostComponent(ComponentName component) {
        return ComponentUtils.isHostComponent(component);
    }

    protected static boolean isProxyIntent(Intent intent) {
        return ComponentUtils.isProxyIntent(intent);
    }

    protected static boolean isProxyComponent(ComponentName component) {
        return ComponentUtils.isProxyComponent(component);
    }

    /**
     * Passes no resolved type, so queryActivity derives it from the intent.
     */
    public static ActivityInfo resolveActivityInfo(Intent intent) {
        return queryActivity(intent, null, PackageQuery.QUERY_FLAGS, getCallingUserId());
    }

    public static ActivityInfo resolveActivityInfoForUser(Intent intent, int userId) {
        return queryActivity(intent, null, PackageQuery.QUERY_FLAGS, userId);
    }

    public static ActivityInfo queryActivity(Intent intent, String resolvedType, int flags, int userId) {
        // An explicit type wins. Otherwise the intent's type is resolved through the guest
        // context's content resolver and may be null.
        String type = resolvedType != null ? resolvedType : intent.resolveTypeIfNeeded(getContentResolver());
        ResolveInfo resolveInfo = PackageQuery.getInstance().resolveActivity(intent, type, flags, userId);
        // When PackageQuery finds nothing, the result is null rather than an exception.
        return (resolveInfo == null) ? null : resolveInfo.activityInfo;
    }

    public static ServiceInfo resolveServiceInfo(Intent intent) {
        // Starts from intent.getType(); when that is null, queryService falls back to
        // resolveTypeIfNeeded.
        return queryService(intent, intent.getType(), PackageQuery.QUERY_FLAGS, getCallingUserId());
    }

    public static ServiceInfo queryService(Intent intent, String resolvedType, int flags, int userId) {
        String type = resolvedType != null ? resolvedType : intent.resolveTypeIfNeeded(getContentResolver());
        ResolveInfo resolveInfo = PackageQuery.getInstance().resolveService(intent, type, flags, userId);
        return (resolveInfo == null) ? null : resolveInfo.serviceInfo;
    }

    public static ProviderInfo resolveProviderInfo(String auth) {
        return queryProvider(auth, PackageQuery.QUERY_FLAGS, getCallingUserId());
    }

    public static ProviderInfo resolveProviderInfoForUser(String auth, int userId) {
        return queryProvider(auth, PackageQuery.QUERY_FLAGS, userId);
    }

    public static ProviderInfo queryProvider(String auth, int flags, int userId) {
        return PackageQuery.getInstance()
                .resolveContentProvider(auth, flags, userId);
    }

    @SuppressLint("WrongConstant")
    public static ActivityInfo resolveActivityOnHost(Intent intent) {
        // Goes to the host package manager directly and bypasses PackageQuery.
        ResolveInfo resolveInfo = getHostPackageManager().resolveActivity(intent, PackageQuery.QUERY_FLAGS);
        return (resolveInfo == null) ? null : resolveInfo.activityInfo;
    }

    @SuppressLint("WrongConstant")
    public static ServiceInfo resolveServiceOnHost(Intent intent) {
        ResolveInfo resolveInfo = getHostPackageManager().resolveService(intent, PackageQuery.QUERY_FLAGS);
        return (resolveInfo == null) ? null : resolveInfo.serviceInfo;
    }

    @SuppressLint("WrongConstant")
    public static ProviderInfo resolveProviderOnHost(String auth) {
        return getHostPackageManager().resolveContentProvider(auth, PackageQuery.QUERY_FLAGS);
    }

    /**
     * Returns the index of the first argument that is an instance of clazz, or -1. Null arguments
     * never match. For example, args {"a", intent, intent} with Intent.class gives 1.
     */
    public static int indexOfInstance(Object[] args, Class<?> clazz) {
        int i = 0;
        for (Object arg : args) {
            if (clazz.isInstance(arg)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * replace the host package name by the guest one at index of args, e.g. for <code>method(Uri, pkg)</code>
     * use replaceGuestPackageArg(args, 1)
     *
     * @param args  args of invoked method
     * @param index the index of args array, which you want to replace by guest package name
     */
    protected static void replaceGuestPackageArg(Object[] args, int index) {
        // An index past the end, or a non-String value there (including null), leaves args
        // unchanged.
        if (args.length <= index) {
            return;
        }
        if (!(args[index] instanceof String)) {
            return;
        }
        args[index] = ClientContext.get().getPackageName();
    }

    @Override
    public String toString() {
        return "Method: " + getMethodName();
    }
}
