/*
 * Builds PackageInfo, ApplicationInfo, component infos and intent resolutions for guest packages
 * out of PackageRegistry. Every answer is filtered by whether the package is installed for the
 * user asked about. Component infos are copies of the parsed ones with applicationInfo set to the
 * per-user ApplicationInfo, so one parsed package serves all users. query does the intent matching
 * for both activities and services and feeds resolveActivity and resolveService, which take its
 * first, highest-priority result. The static installUsesLibrary copies system libraries into the
 * system dir, and getUsesLibraryFiles lists those copies.
 */
package com.seltatra.gaia.server.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers what the guest packages declare, for one virtual user at a time: a package or
 * component counts only for the users it is installed for.
 */
public class GuestPackageManager extends IGaiaPackageManager.Stub {
    private static final String TAG = GaiaConstants.getClassTag(GuestPackageManager.class);
    private static GuestPackageManager sInstance;

    private final PackageRegistry registry = PackageRegistry.getInstance();

    /**
     * Replaces any earlier instance each time it is called; get and getService return null until
     * it has run.
     */
    public static void initialize() {
        sInstance = new GuestPackageManager();
    }

    public static GuestPackageManager get() {
        return sInstance;
    }

    public static IBinder getService() {
        return sInstance;
    }

    /**
     * Copies a shared library of the system that a guest's manifest requires into
     * gaia/system/framework, where the guest's class loader finds it. A library this device does
     * not have is left out.
     *
     * @throws IOException when the copy fails, a DiskNoSpaceException when the disk is full
     */
    public static void installUsesLibrary(String library) throws IOException {
        // Only libraries that exist as a .jar in /system/framework on this device are copied.
        File source = new File("/system/framework", library + ".jar");
        if (!source.isFile()) {
            Logger.debug(TAG, "no system library " + library);
            return;
        }
        File target = getUsesLibraryFile(library);
        // A copy of the same size counts as current, so it is not copied again.
        if (target.isFile() && target.length() == source.length()) {
            return;
        }
        // The directory is created world-readable and the jar is then made world-readable too.
        FileUtils.mkdirs(target.getParentFile(), 0755);
        FileUtils.copyFile(source, target, null);
        FileUtils.chmod(target, 0644);
    }

    private static File getUsesLibraryFile(String library) {
        return new File(AppPathProvider.getSystemDir(), "framework/" + library + ".jar");
    }

    /**
     * The installed copies of the libraries, for ApplicationInfo.sharedLibraryFiles; null when
     * there is none.
     */
    static String[] getUsesLibraryFiles(List<String> libraries) {
        // A null list gives null; an empty result also gives null rather than an empty array, so
        // two libraries of which neither was copied give null.
        if (libraries == null) {
            return null;
        }
        List<String> files = new ArrayList<>();
        for (String library : libraries) {
            File file = getUsesLibraryFile(library);
            // A library that installUsesLibrary skipped, because the device lacks it, has no copy
            // and is left out here.
            if (file.isFile()) {
                files.add(file.getPath());
            }
        }
        return files.isEmpty() ? null : files.toArray(new String[0]);
    }

    private PackageG getInstalledPackage(String packageName, int userId) {
        // Null for a null name, for an unknown package, or for one not installed for userId; the
        // public lookups by package name go through this.
        PackageG pkg = packageName != null ? registry.getPackage(packageName) : null;
        return pkg != null && pkg.mPackageSettingG.isInstalled(userId) ? pkg : null;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        PackageG pkg = getInstalledPackage(packageName, userId);
        if (pkg == null) {
            return null;
        }
        PackageSettingG setting = pkg.mPackageSettingG;
        // Built once and shared by the PackageInfo and all of its component infos.
        ApplicationInfo appInfo = getApplicationInfo(pkg, userId);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg.packageName;
        info.versionCode = pkg.mVersionCode;
        info.versionName = pkg.mVersionName;
        info.sharedUserId = pkg.mSharedUserId;
        info.applicationInfo = appInfo;
        info.firstInstallTime = setting.firstInstallTime;
        info.lastUpdateTime = setting.lastUpdateTime;
        // Each component group is filled only when its flag is set; otherwise that field stays
        // null.
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            info.activities = activityInfos(pkg.activities, appInfo);
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            info.receivers = activityInfos(pkg.receivers, appInfo);
        }
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            info.services = new ServiceInfo[pkg.services.size()];
            for (int i = 0; i < info.services.length; i++) {
                info.services[i] = serviceInfo(pkg.services.get(i).info, appInfo);
            }
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            info.providers = new ProviderInfo[pkg.providers.size()];
            for (int i = 0; i < info.providers.length; i++) {
                info.providers[i] = providerInfo(pkg.providers.get(i).info, appInfo);
            }
        }
        return info;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PackageG pkg = getInstalledPackage(packageName, userId);
        return pkg != null ? getApplicationInfo(pkg, userId) : null;
    }

    private static ApplicationInfo getApplicationInfo(PackageG pkg, int userId) {
        return pkg.mPackageSettingG.getAppInfo().getApplicationInfo(userId);
    }

    private static ActivityInfo[] activityInfos(List<PackageParserG.ActivityComponent> components,
                                                ApplicationInfo appInfo) {
        ActivityInfo[] infos = new ActivityInfo[components.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = activityInfo(components.get(i).info, appInfo);
        }
        return infos;
    }

    private static ActivityInfo activityInfo(ActivityInfo info, ApplicationInfo appInfo) {
        // The copy constructor is used so that setting applicationInfo leaves the parsed info kept
        // in the registry unchanged.
        ActivityInfo copy = new ActivityInfo(info);
        copy.applicationInfo = appInfo;
        return copy;
    }

    private static ServiceInfo serviceInfo(ServiceInfo info, ApplicationInfo appInfo) {
        ServiceInfo copy = new ServiceInfo(info);
        copy.applicationInfo = appInfo;
        return copy;
    }

    private static ProviderInfo providerInfo(ProviderInfo info, ApplicationInfo appInfo) {
        ProviderInfo copy = new ProviderInfo(info);
        copy.applicationInfo = appInfo;
        return copy;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        // flags is not applied; the list holds every match, highest priority first.
        return query(intent, resolvedType, userId, false);
    }

    /**
     * The matching activity of highest priority.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> found = query(intent, resolvedType, userId, false);
        // Takes the first entry of the sorted list, and Collections.sort is stable, so among equal
        // priorities the one found first wins; null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> found = query(intent, resolvedType, userId, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * An intent naming a component matches that component alone; any other matches the
     * components with a filter for it, within the intent's package when it names one. The result
     * is sorted by priority, highest first.
     */
    private List<ResolveInfo> query(Intent intent, String resolvedType, int userId, boolean services) {
        List<ResolveInfo> result = new ArrayList<>();
        ComponentName component = intent.getComponent();
        // An explicit component limits the search to its own package, otherwise the intent's
        // package when it has one; null means every installed package is searched.
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        for (PackageG pkg : registry.getPackages()) {
            if (!pkg.mPackageSettingG.isInstalled(userId)
                    || (packageName != null && !packageName.equals(pkg.packageName))) {
                continue;
            }
            // Fetched at most once per package, and only when one of its components matched; all
            // of that package's matches share it.
            ApplicationInfo appInfo = null;
            List<? extends PackageParserG.Component<?>> components = services ? pkg.services : pkg.activities;
            for (PackageParserG.Component<?> c : components) {
                ResolveInfo ri = null;
                if (component != null) {
                    // An explicit match compares the class name only, and ri keeps its default
                    // match and a priority of 0.
                    if (component.getClassName().equals(c.info.name)) {
                        ri = new ResolveInfo();
                    }
                } else {
                    for (PackageParserG.IntentInfo i : c.intents) {
                        // IntentFilter.match returns a negative code when the intent does not
                        // match; the first matching filter decides, so each component appears at
                        // most once.
                        int match = i.filter.match(intent.getAction(), resolvedType, intent.getScheme(),
                                intent.getData(), intent.getCategories(), TAG);
                        if (match >= 0) {
                            ri = new ResolveInfo();
                            ri.filter = i.filter;
                            ri.match = match;
                            ri.priority = i.filter.getPriority();
                            break;
                        }
                    }
                }
                if (ri == null) {
                    continue;
                }
                if (appInfo == null) {
                    appInfo = getApplicationInfo(pkg, userId);
                }
                if (services) {
                    ri.serviceInfo = serviceInfo((ServiceInfo) c.info, appInfo);
                } else {
                    ri.activityInfo = activityInfo((ActivityInfo) c.info, appInfo);
                }
                result.add(ri);
            }
        }
        Collections.sort(result, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                // Subtracting gives descending order; for example priorities 100 and -5 put the
                // 100 first.
                return b.priority - a.priority;
            }
        });
        return result;
    }

    /**
     * The provider that declares the authority among its ';'-separated ones.
     */
    @Override
    public ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        for (PackageG pkg : registry.getPackages()) {
            if (!pkg.mPackageSettingG.isInstalled(userId)) {
                continue;
            }
            for (PackageParserG.ProviderComponent p : pkg.providers) {
                // Splits on ';', so the authority "a.b;a.c" matches both "a.b" and "a.c"; the
                // first installed package in registry order wins.
                if (p.info.authority != null && Arrays.asList(p.info.authority.split(";")).contains(authority)) {
                    return providerInfo(p.info, getApplicationInfo(pkg, userId));
                }
            }
        }
        return null;
    }

    /**
     * A component counts as enabled for a user its package is installed for, unless its
     * manifest disables it or its application; flag MATCH_DISABLED_COMPONENTS accepts those too.
     */
    public boolean isComponentEnabled(ComponentInfo info, int flags, int userId) {
        // A null info, or a package not installed for this user, counts as disabled whatever the
        // flags.
        if (info == null || getInstalledPackage(info.packageName, userId) == null) {
            return false;
        }
        // ComponentInfo.isEnabled is true only when both the component and its application are
        // enabled.
        return (flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0 || info.isEnabled();
    }
}
