/*
 * Client-side facade over a remote AppManager service that installs, queries, hides and removes
 * guest packages per user. It also offers helpers that build launch intents, Resources and
 * launcher shortcuts for those packages. One eagerly created instance is shared, and
 * attachBaseContext must run first, since the resource, shortcut and launch-intent code reads the
 * stored context and host package name. Most wrappers fetch the binder from the service provider,
 * call one remote method and hand any RemoteException to ClientContext.onRemoteException, casting
 * its result. Shortcut code resolves the guest's entry activity through getLaunchIntent and wraps
 * it in an intent aimed at the host's shortcut proxy class.
 */
package com.seltatra.gaia.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.seltatra.commons.utils.ImageUtils;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.core.InstallListener;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.client.proxy2.PackageQuery;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.helper.utils.BitmapUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.content.res.AssetManagerN;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.AppManager;
import com.seltatra.gaia.server.callbacks.IPackageChangeListener;

import java.util.List;

public class GuestAppManager {
    public static final String ERROR_NO_SPACE = "No enough space left on disk.";
    public static final String ERROR_HELPER_NOT_INSTALLED = "helper not been installed";
    public static final String ERROR_HELPER_BUSY = "helper can not been start by other";
    public static final String ERROR_INSTALL_FAILED = "install failed";

    private static final String TAG = GaiaConstants.getClassTag(GuestAppManager.class);
    /**
     * Created at class load; every caller shares this object and its context fields.
     */
    private static GuestAppManager instance = new GuestAppManager();

    public static GuestAppManager getInstance() {
        return instance;
    }

    // --- BASIC INFORMATION
    private Context context;
    /**
     * Null until attachBaseContext runs; shortcut intents use it as the package of the proxy
     * component.
     */
    private String hostPackageName;

    /**
     * Stores the base context and the host package name.
     * @param base the context to extract resources and the package manager from
     */
    public void attachBaseContext(Context base) {
        this.context = base;
        this.hostPackageName = ClientContext.get().getHostPackageName();
        Logger.debug(TAG, "onAttachBaseContext over");
    }

    // --- Utilities and short cut methods:

    public String getHostPackageName() {
        return  hostPackageName;
    }

    // --- SERVICE
    private ServiceProvider<AppManager> serviceProvider = new ServiceProvider<>("app",
            AppManager.class, AppManager.Stub::asInterface);

    // --- Wraps

    public InstallResult installApp(String path, int flags) {
        try {
            return getService().installPackage(path, flags);
        } catch (RemoteException e) {
            // Remote failures go to ClientContext.onRemoteException and its result is cast to
            // the return type. In the boolean and int wrappers, a null result would throw
            // NullPointerException on unboxing.
            return (InstallResult) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Returns what the provider holds for the "app" service, converted with
     * AppManager.Stub::asInterface.
     */
    @Nullable
    private AppManager getService() {
        return serviceProvider.get();
    }

    public boolean isAppInstalled(String pkg) {
        try {
            return getService().isAppInstalled(pkg);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.onRemoteException(e);
        }
    }

    @Nullable
    public GuestAppInfo getAppInfo(String pkg, int flags) {
        try {
            return getService().getGuestAppInfo(pkg, flags);
        } catch (RemoteException e) {
            return (GuestAppInfo) ClientContext.onRemoteException(e);
        }
    }

    public int getAppCount() {
        try {
            return getService().getInstalledAppCount();
        } catch (RemoteException e) {
            return (Integer) ClientContext.onRemoteException(e);
        }
    }

    public GInstallProgress getInstallProgress(String pkg) {
        try {
            return getService().getInstallProgress(pkg);
        } catch (RemoteException e) {
            // The only wrapper here that also logs the exception before handing it to
            // onRemoteException.
            Logger.error(TAG, "getAppInstallProgress error: " + e.getMessage(), e);
            return (GInstallProgress) ClientContext.onRemoteException(e);
        }
    }

    public boolean isAppAvailable(String pkg, int user) {
        try {
            return getService().isAppInstalledAsUser(user, pkg);
        } catch (RemoteException e) {
            // Here a remote failure simply reads as not available, unlike isAppInstalledForUser,
            // which routes it to onRemoteException.
            return false;
        }
    }

    public boolean isAppAvailable(String pkg) {
        try {
            return getService().isAppInstalled(pkg);
        } catch (RemoteException e) {
            return false;
        }
    }


    public Resources getAppResources(String packageName) {
        // Without the guest's info there are no APK paths to load, so this throws
        // Resources.NotFoundException naming the package.
        GuestAppInfo setting = getAppInfo(packageName, 0);
        if (setting == null) {
            throw new Resources.NotFoundException(packageName);
        }
        // Create new AssetManager instance
        AssetManager assetManager = AssetManagerN.G.ctor.newInstance();

        // Add primary apk path
        AssetManagerN.G.addAssetPath.call(assetManager, setting.apkPath);

        // Add split APK paths.
        if (setting.splitCodePaths != null) {
            // Split APKs are added after the base APK so one AssetManager sees the code of every
            // part.
            for (String splitCodePath : setting.splitCodePaths) {
                AssetManagerN.G.addAssetPath.call(assetManager, splitCodePath);
            }
        }
        // Guest resources use the host's display metrics and configuration, so they resolve for
        // the host's current screen and locale.
        Resources hostResources = context.getResources();

        return new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
    }

    /**
     * Propagates RemoteException. getInstalledAppsSafe() routes it through onRemoteException
     * instead.
     */
    public List<GuestAppInfo> getInstalledApps(int userId) throws RemoteException {
        return getService().getInstalledApps(userId);
    }

    @Nullable
    public List<GuestAppInfo> getInstalledAppsSafe(int userId) {
        try {
            return getService().getInstalledApps(userId);
        } catch (RemoteException e) {
            return (List) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Passes flags through to the service's per-user query; failures go to onRemoteException like
     * getInstalledAppsSafe.
     */
    public List<GuestAppInfo> queryApps(int userId, int flags) {
        try {
            return getService().getInstalledAppsAsUser(userId, flags);
        } catch (RemoteException e) {
            return (List) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Same remote call as isAppInstalledAsUser and isAppAvailable(pkg, user); only isAppAvailable
     * turns a failure into false.
     */
    public boolean isAppInstalledForUser(int userId, String pkg) {
        try {
            return getService().isAppInstalledAsUser(userId, pkg);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Returns nothing, so a remote failure shows only as the printed stack trace.
     */
    public void setAppHidden(int userId, String pkg, boolean hidden) {
        try {
            getService().setPackageHidden(userId, pkg, hidden);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean installAppAsUser(int userId, String pkg) {
        try {
            return getService().installPackageAsUser(userId, pkg);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Removes the package for one user; for its last user it removes the package entirely.
     */
    public boolean uninstallAppAsUser(String pkg, int userId) {
        try {
            return getService().uninstallPackageAsUser(pkg, userId);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.onRemoteException(e);
        }
    }

    public boolean isAppInstalledAsUser(int userId, String pkg) {
        try {
            return getService().isAppInstalledAsUser(userId, pkg);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Asks the service directly, whereas isInstalledOnAnyUser reads the user ids from the
     * GuestAppInfo it fetches.
     */
    public int[] getInstalledUserIds(String packageName) {
        try {
            return getService().getPackageInstalledUsers(packageName);
        } catch (RemoteException e) {
            return (int[]) ClientContext.onRemoteException(e);
        }
    }

    /**
     * Wraps the listener in a binder stub so the service can call back across processes. Each
     * callback catches and logs any exception the listener throws, so it is not rethrown from the
     * stub method. Every call registers a fresh stub through setPackageChangeListener.
     */
    public void registerInstallCallback(final InstallListener listener) {
        IPackageChangeListener.Stub callback = new IPackageChangeListener.Stub() {
            @Override
            public void onPackageChanged(ApkInfo apkInfo, int status, int userId) {
                try{
                    listener.onApkProgress(apkInfo, status, userId);
                } catch (Exception e){
                    Logger.error(TAG, "onStartInstall error ", e);
                }
            }

            @Override
            public void onInstallFinished(InstallResult result){
                try{
                    listener.onInstallFinished(result);
                } catch (Exception e){
                    Logger.error(TAG, "onFinishInstall error ", e);
                }
            }

            @Override
            public void onPackageStatus(final String pkg, final int status) {
                try{
                    listener.onPackageEvent(pkg, status);
                } catch (Exception e){
                    Logger.error(TAG, "onFinishUninstall error ", e);
                }

            }
        };
        try {
            // If registration fails the trace is only printed and the listener receives no events.
            getService().setPackageChangeListener(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with no splash intent, so the intent it builds carries no splash extra.
     */
    public boolean removeShortcut(int userId, String packageName, @Nullable ClientPackageManager.ShortcutCustomizer shortcutCustomizer) {
        return removeShortcut(userId, packageName, null, shortcutCustomizer);
    }

    /**
     * Rebuilds the label and shortcut intent the way the pre-Oreo path of addShortcut does, using
     * the same proxy class, extras and customized label. It then broadcasts the launcher's
     * uninstall action with them. Returns false when the package, its label or its launch activity
     * cannot be found; true only means the broadcast was sent.
     */
    public boolean removeShortcut(int userId, String packageName, Intent splash, @Nullable ClientPackageManager.ShortcutCustomizer shortcutCustomizer) {
        GuestAppInfo setting = getAppInfo(packageName, 0);
        if (setting == null)
            return false;
        ApplicationInfo appInfo = setting.getApplicationInfo(userId);
        PackageManager packageManager = this.context.getPackageManager();
        String label;
        try {
            // Any throwable while loading the label, including one caused by a null appInfo, makes
            // the method return false.
            label = appInfo.loadLabel(packageManager).toString();
        } catch (Throwable e) {
            return false;
        }
        if (shortcutCustomizer != null) {
            String customLabel = shortcutCustomizer.customizeLabel(label);
            if (customLabel != null)
                label = customLabel;
        }
        Intent targetIntent = getLaunchIntent(packageName, userId);
        if (targetIntent == null) {
            return false;
        }
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClassName(getHostPackageName(), GaiaConstants.GUEST_SHORTCUT_PROXY_CLASS);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (splash != null){
            shortcutIntent.putExtra("_GAIA|_splash_", splash.toUri(0));
        }
        // The Parcelable Intent extra is set here on every platform version, matching the pre-Oreo
        // install broadcast of addShortcut.
        shortcutIntent.putExtra("_GAIA|_intent_", targetIntent);
        shortcutIntent.putExtra("_GAIA|_uri_", targetIntent.toUri(0));
        shortcutIntent.putExtra("_GAIA|_user_id_", userId);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        this.context.sendBroadcast(intent);
        return true;
    }

    /**
     * since OREO
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public boolean createPinnedShortcut(Bitmap bitmap, String title, Intent shortcutIntent) {

        // Asks the launcher to pin a shortcut through ShortcutManager. Returns true once the
        // request is issued, before the user accepts or declines, and false when pinning is
        // unsupported.
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        Logger.debug(TAG, "create short cut. after Build.VERSION_CODES.O");
        if (shortcutManager.isRequestPinShortcutSupported()) {


            // ShortcutInfo requires its intent to have an action, and this sets it on the caller's
            // intent object. The intent's URI then serves as the shortcut id, so the same target
            // and extras give the same id.
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            //用这个来创建固定快捷方式

            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, shortcutIntent.toUri(0)).
                            setIcon(Icon.createWithAdaptiveBitmap(bitmap)).
                            setShortLabel(title).
                            setIntent(shortcutIntent).build();

            // The required callback PendingIntent wraps an empty Intent, so the pin result is not
            // routed to any particular receiver.
            PendingIntent pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

            shortcutManager.requestPinShortcut(pinShortcutInfo, pinnedShortcutCallbackIntent.getIntentSender());
            Logger.debug(TAG, "create shortcut. over");
            return true;
        } else {
            Logger.debug(TAG, "create shortcut. shortcutManager.isRequestPinShortcutSupported() == false");
        }
        return false;
    }

    /**
     * Builds a launcher shortcut that opens the host's proxy class, passing the guest's launch
     * intent as a URI string plus the user id. On Oreo and later it goes through
     * createPinnedShortcut, and before that through the launcher's install broadcast. Returns
     * false if the package info, label, icon or launch activity is missing.
     */
    public boolean addShortcut(int userId, String packageName, Intent splash, @Nullable ClientPackageManager.ShortcutCustomizer customizer) {
        GuestAppInfo setting = getAppInfo(packageName, 0);
        Logger.verbose(TAG, "enter createShortcut");

        if (setting == null) {
            Logger.verbose(TAG, "createShortcut; setting == null");
            return false;
        }
        ApplicationInfo appInfo = setting.getApplicationInfo(userId);
        PackageManager pm = context.getPackageManager();

        Bitmap icon;
        String title;
        try {
            // Title and icon come from the guest's ApplicationInfo for this user, loaded through
            // the host's package manager; any throwable here aborts with false.
            title = appInfo.loadLabel(pm).toString();
            icon = ImageUtils.toBitmap(appInfo.loadIcon(pm));
        } catch (Throwable e) {
            Logger.error(TAG, "createShortcut; excption", e);
            return false;
        }
        // The customizer may replace the label and icon; a null return from either call keeps the
        // original.
        if (customizer != null) {
            String tmp = customizer.customizeLabel(title);
            if (tmp != null)
                title = tmp;
            Bitmap newIcon = customizer.customizeIcon(icon, true);
            if (newIcon != null)
                icon = newIcon;
        }

        Intent targetIntent = getLaunchIntent(packageName, userId);

        if (targetIntent == null) {
            Logger.verbose(TAG, "createShortcut; targetIntent == null");

            return false;
        }

        final Intent shortcutIntent = new Intent();
        shortcutIntent.setClassName(getHostPackageName(), GaiaConstants.GUEST_SHORTCUT_PROXY_CLASS);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (splash != null){
            shortcutIntent.putExtra("_GAIA|_splash_", splash.toUri(0));
        }
        // Only the URI form is set before the branch. The Parcelable Intent extra is added solely
        // on the pre-Oreo path, since ShortcutInfo intents accept only extras that fit a
        // PersistableBundle.
        shortcutIntent.putExtra("_GAIA|_uri_", targetIntent.toUri(0));
        shortcutIntent.putExtra("_GAIA|_user_id_", userId);
        Logger.verbose(TAG, "shortcutIntent:", shortcutIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return createPinnedShortcut(icon, title, shortcutIntent);
        } else {
            // Shrink the icon until it fits the size limit, at most 8 times
            int shrink = 0;
            // getRowBytes() times getHeight() is the bitmap's pixel byte count. The loop stops
            // when that count fits the limit or after 8 passes; an icon still too large after
            // eight scale calls leaves with shrink == 8.
            while (icon.getRowBytes() * icon.getHeight() > GaiaConstants.ONE_MEGABYTE && shrink < 8) {
                icon = BitmapUtils.scale(icon, 50);
                shrink++;
            }

            // Rechecked because leaving the loop with shrink == 8 does not mean the icon fits; an
            // oversized icon is never broadcast.
            if (icon.getRowBytes() * icon.getHeight() > GaiaConstants.ONE_MEGABYTE) {
                return false;
            }

            shortcutIntent.putExtra("_GAIA|_intent_", targetIntent);
            final Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            // Pre-Oreo launchers receive the shortcut through this broadcast; true means it was
            // sent, not that a shortcut appeared.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(intent);
            Logger.debug(TAG, "createShortcut sendBroadcast");

            return true;
        }

    }

    public boolean addShortcut(int userId, String packageName, @Nullable ClientPackageManager.ShortcutCustomizer customizer) {
        return addShortcut(userId, packageName, null, customizer);
    }

    /**
     * Looks only at the first user id in the package info and returns true when a launch activity
     * resolves for that user. A package with no users is reported through BugReporterProxy and
     * yields false, as does an unknown package.
     */
    public boolean isInstalledOnAnyUser(String pkg) {
        GuestAppInfo setting = getAppInfo(pkg, 0);
        if (setting != null) {
            int ids[] = setting.getInstalledUsers();
            if (ids != null && ids.length > 0) {
                if (getLaunchIntent(pkg, ids[0]) != null) {
                    return true;
                }
            } else {
                // Package with no user installed
                ClientContext context = ClientContext.get();
                BugReporterProxy.getInstance().reportCrash(
                        new IllegalStateException("PKG_WITH_NO_USER:" + pkg), context.getHostPackageName(), context.getHostPackageName(), "PKG_WITH_NO_USER", null
                );
            }
        }
        return false;
    }

    /**
     * Resolves the guest's entry activity for a user through PackageQuery, first as ACTION_MAIN
     * with CATEGORY_INFO. If nothing matches, it tries the same query with CATEGORY_LAUNCHER. The
     * first match becomes an explicit component on a copy of the query intent; the result is null
     * when neither query matches.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        PackageQuery query = PackageQuery.getInstance();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_INFO);
        intent.setPackage(packageName);

        List<ResolveInfo> ris = query.queryIntentActivities(intent, intent.resolveType(context), 0, userId);
        // Look for the original launch activity in the package.
        if (ris == null || ris.size() <= 0) {
            // Try category CATEGORY_LAUNCHER
            intent.removeCategory(Intent.CATEGORY_INFO);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The second query keeps the action and package and differs only by category.
            intent.setPackage(packageName);
            ris = query.queryIntentActivities(intent, intent.resolveType(context), 0, userId);
        }

        if (ris != null && ris.size() > 0) {
            Intent intentToResolve = new Intent(intent);
            // setFlags replaces any existing flags with just FLAG_ACTIVITY_NEW_TASK.
            intentToResolve.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToResolve.setClassName(ris.get(0).activityInfo.packageName, ris.get(0).activityInfo.name);

            return intentToResolve;
        }
        return null;
    }

}
