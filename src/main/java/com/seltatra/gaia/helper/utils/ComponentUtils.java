/*
 * Static helpers that classify ComponentInfo objects, compare intents and component names, and
 * sort packages into launchable, blocked or unmanaged groups using PackageLists,
 * PackageNameChecker and GaiaConstants. buildClassName turns names starting with '.' into full
 * names. getFullClassName, isSameComponent, isSameComponentName and normalizeComponent all depend
 * on it, so changing it alters every comparison. isBlockedApp and isUnmanagedApp both call
 * isLaunchableApp. isBlockedPackage uses isVisiblePackage, which repeats isLaunchableApp's list
 * checks without the application flags.
 */
package com.seltatra.gaia.helper.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PackageNameChecker;
import com.seltatra.gaia.client.packages.ClientIntentFilter;
import com.seltatra.gaia.client.packages.PackageLists;

/**
 * 提供有关虚拟环境相关的诸多组件的工具。<br/>
 *
 */
public class ComponentUtils {
    private static final String TAG = GaiaConstants.getClassTag(ComponentUtils.class);

    /**
     * These values mirror the three ComponentInfo subclasses that getComponentType recognizes.
     * Unknown covers everything else, null included.
     */
    public enum ComponentType {

        /**
         * {@link android.content.pm.ActivityInfo}
         */
        ActivityInfo,

        /**
         * {@link android.content.pm.ServiceInfo}
         */
        ServiceInfo,

        /**
         * {@link android.content.pm.ProviderInfo}
         */
        ProviderInfo,

        Unknown,
    }

    /**
     * instanceof is false for null, so a null argument yields Unknown rather than an exception.
     */
    public static ComponentType getComponentType(ComponentInfo ci) {
        if (ci instanceof ActivityInfo) {
            return ComponentType.ActivityInfo;
        } else if (ci instanceof ServiceInfo) {
            return ComponentType.ServiceInfo;
        } else if (ci instanceof ProviderInfo) {
            return ComponentType.ProviderInfo;
        } else {
            return ComponentType.Unknown;
        }
    }

    /**
     * type must be non-null, because switching on a null enum throws NullPointerException.
     */
    public static String getComponentTypeName(ComponentType type) {
        switch (type) {
            case ActivityInfo:
                return "ActivityInfo";
            case ServiceInfo:
                return "ServiceInfo";
            case ProviderInfo:
                return "ProviderInfo";
            default:
                return "Unknown";
        }
    }

    /**
     * Falls back from the activity's own affinity to the application's and finally to the package
     * name. applicationInfo must be non-null whenever the activity has no affinity.
     */
    public static String getTaskAffinity(ActivityInfo activityInfo) {
        if (activityInfo.taskAffinity == null) {
            if (activityInfo.applicationInfo.taskAffinity == null) {
                return activityInfo.packageName;
            } else {
                return activityInfo.applicationInfo.taskAffinity;
            }
        } else {
            return activityInfo.taskAffinity;
        }
    }

    /**
     * 比较两个{@link Intent}的匹配参数。<br/>
     *
     * @param a Intent a
     * @param b Intent b
     * @return 如果匹配返回{@code true}
     */
    public static boolean matchesIntent(Intent a, Intent b) {
        // Two non-null intents match only if action, data, type, effective package, component and
        // categories are all equal under ObjectUtils.isEqual. Extras and flags are not compared.
        if (a == null || b == null) {
            // 任一为null自动放行
            return true;
        }

        // 比较Action
        if (ObjectUtils.isEqual(a.getAction(), b.getAction()) == false) {
            return false;
        }

        // 比较Data
        if (ObjectUtils.isEqual(a.getData(), b.getData()) == false) {
            return false;
        }

        // 比较MimeType
        if (ObjectUtils.isEqual(a.getType(), b.getType()) == false) {
            return false;
        }

        // 比较Package
        String aPackage = a.getPackage();
        // An intent with only an explicit component takes that component's package. Such an intent
        // can pass this step against one with setPackage on the same package, yet still fail the
        // component check below.
        if (aPackage == null && a.getComponent() != null) {
            aPackage = a.getComponent().getPackageName();
        }
        String bPackage = b.getPackage();
        if (bPackage == null && b.getComponent() != null) {
            bPackage = b.getComponent().getPackageName();
        }
        if (ObjectUtils.isEqual(aPackage, bPackage) == false) {
            return false;
        }

        // 比较Component
        if (ObjectUtils.isEqual(a.getComponent(), b.getComponent()) == false) {
            return false;
        }

        // 比较Categories
        if (ObjectUtils.isEqual(a.getCategories(), b.getCategories()) == false) {
            return false;
        }

        return true;
    }

    /**
     * 判断两个{@link ComponentInfo}是否相同
     *
     * @param ai1 ComponentInfo
     * @param ai2 ComponentInfo
     * @return 如果都不为null且相同则返回{@code true}；如果任一为null或者不同则返回{@code false}
     */
    public static boolean isSameComponent(ComponentInfo ai1, ComponentInfo ai2) {
        // ai1's package name and resolved name must be non-null, since equals is called on them.
        // Names are resolved first, so '.Main' and 'com.example.Main' in package com.example count
        // as the same class.
        if (ai1 == null || ai2 == null) {
            return false;
        }

        String packageName1 = ai1.packageName;
        String packageName2 = ai2.packageName;

        String className1 = getFullClassName(ai1);
        String className2 = getFullClassName(ai2);

        return packageName1.equals(packageName2) && className1.equals(className2);
    }

    /**
     * 判断两个{@link ComponentName}是否相同
     *
     * @param cn1 ComponentName
     * @param cn2 ComponentName
     * @return 如果都不为null且相同则返回{@code true}；如果任一为null或者不同则返回{@code false}
     */
    public static boolean isSameComponentName(ComponentName cn1, ComponentName cn2) {
        if (cn1 == null || cn2 == null) {
            return false;
        }

        // Resolving both names means a ComponentName built with a relative class name equals one
        // built with the full name.
        String className1 = buildClassName(cn1.getPackageName(), cn1.getClassName());
        String className2 = buildClassName(cn2.getPackageName(), cn2.getClassName());

        return cn1.getPackageName().equals(cn2.getPackageName()) && className1.equals(className2);
    }

    /**
     * 判断{@link ComponentInfo}和{@link ComponentName}是否包含相同的Package/Name。
     *
     * @param ci {@link ComponentInfo}
     * @param cn {@link ComponentName}
     * @return {@link ComponentInfo}和{@link ComponentName}包含相同的Package/Name返回true，否则返回false
     */
    public static boolean matchesComponentName(ComponentInfo ci, ComponentName cn) {
        // ci must be non-null. Its raw name is resolved only inside isSameComponentName.
        return isSameComponentName(toComponentName(ci), cn);
    }

    /**
     * 返回ComponentInfo的所在进程。
     *
     * @param ci ComponentInfo
     * @return ComponentInfo的所在进程，或所在包
     */
    public static String getProcessName(ComponentInfo ci) {
        // Null and empty process names both fall back to the package name.
        return TextUtils.isEmpty(ci.processName) ? ci.packageName : ci.processName;
    }

    /**
     * 返回ComponentInfo的全类名
     *
     * @param ci ComponentInfo
     * @return 返回ComponentInfo的全类名
     */
    public static String getFullClassName(ComponentInfo ci) {
        return buildClassName(ci.packageName, ci.name);
    }

    /**
     * A null name passes through as null. A name starting with '.' is relative to the package, so
     * pkg 'a.b' and '.C' give 'a.b.C'. An empty name throws StringIndexOutOfBoundsException from
     * charAt(0).
     */
    public static String buildClassName(String pkg, String name) {
        if (name == null) {
            return null;
        }
        if (name.charAt(0) == '.') {
            return pkg + name;
        } else {
            return name;
        }
    }

    /**
     * 将{@link ComponentInfo}转换成{@link ComponentName}。
     *
     * @param ci ComponentInfo
     * @return 转换的ComponentName
     */
    public static ComponentName toComponentName(ComponentInfo ci) {
        return new ComponentName(ci.packageName, ci.name);
    }

    /**
     * Mutates ci in place: a missing process name becomes the package name, and a relative name is
     * rewritten in full. A null ci is ignored.
     */
    public static void normalizeComponent(ComponentInfo ci) {
        if (ci != null) {
            if (TextUtils.isEmpty(ci.processName)) {
                ci.processName = ci.packageName;
            }
            ci.name = buildClassName(ci.packageName, ci.name);
        }
    }

    /**
     * Service and social packages are rejected before the system list and flags are consulted, so
     * they return false even when flagged as system apps.
     */
    public static boolean isLaunchableApp(ApplicationInfo app) {
        if (PackageNameChecker.isServicePackage(app.packageName)) {
            return false;
        }

        if (PackageLists.isSocialPackage(app.packageName)) {
            return false;
        }

        if (PackageLists.isSystemPackage(app.packageName)) {
            return true;
        }

        // 系统应用或更新过的系统应用
        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }

        return false;
    }

    /**
     * The launcher check comes first, so a launcher is never blocked, even if it is a host package
     * or launchable.
     */
    public static boolean isBlockedApp(ApplicationInfo app) {
        // 不屏蔽桌面
        if (PackageLists.isLauncherPackage(app.packageName)) {
            return false;
        }

        if (GaiaConstants.isHostPackage(app.packageName) || isLaunchableApp(app)) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定包是否需要屏蔽。<br/>
     * 不屏蔽桌面；满足任一条件则屏蔽：<br/>
     * 1. 宿主包<br/>
     * 2. 符合{@link #isVisiblePackage(String)}<br/>
     *
     * @param pkg 包名
     * @return true：屏蔽；false：不屏蔽
     */
    public static boolean isBlockedPackage(String pkg) {
        // 不能屏蔽桌面
        if (PackageLists.isLauncherPackage(pkg)) {
            return false;
        }

        // Unlike isBlockedApp, no ApplicationInfo flags are available here, so a package
        // launchable only through FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is not blocked.
        if (GaiaConstants.isHostPackage(pkg) || isVisiblePackage(pkg)) {
            return true;
        }

        return false;
    }

    /**
     * 判断包是否在系统应用列表中且不属于社交包。
     *
     * @param pkgName 包名
     * @return 符合返回true，否则返回false
     */
    private static boolean isVisiblePackage(String pkgName) {
        // Same checks, in the same order, as the start of isLaunchableApp, stopping before the
        // flag checks.
        if (PackageNameChecker.isServicePackage(pkgName)) {
            return false;
        }

        if (PackageLists.isSocialPackage(pkgName)) {
            return false;
        }

        if (PackageLists.isSystemPackage(pkgName)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first non-null of the explicit resolve package name and the activity, service
     * and provider package names. Null input, or none of them set, gives null.
     */
    public static String getResolvePackageName(ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            return null;
        }

        if (resolveInfo.resolvePackageName != null) {
            return resolveInfo.resolvePackageName;
        }

        if (resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }

        if (resolveInfo.serviceInfo != null) {
            return resolveInfo.serviceInfo.packageName;
        }

        // ResolveInfo.providerInfo exists only from API level 19, so it is read only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resolveInfo.providerInfo != null) {
                return resolveInfo.providerInfo.packageName;
            }
        }

        return null;
    }

    /**
     * applicationInfo must be non-null. The host check runs before any list lookup.
     */
    public static boolean isUnmanagedApp(ApplicationInfo applicationInfo) {
        if (GaiaConstants.isHostPackage(applicationInfo.packageName)) {
            return false;
        }

        // isNotSystemPackage negates PackageNameChecker.isServicePackage, so this returns false for
        // service packages.
        if (!isNotSystemPackage(applicationInfo.packageName)) {
            return false;
        }

        if (PackageLists.isParallelPackage(applicationInfo.packageName)) {
            return false;
        }

        if (isLaunchableApp(applicationInfo)) {
            return false;
        }

        // True only when the package is not a host, service, parallel or launchable package.
        return true;
    }

    /**
     * Only negates PackageNameChecker.isServicePackage and consults no system lists or flags.
     */
    public static boolean isNotSystemPackage(String packageName) {
        return !PackageNameChecker.isServicePackage(packageName);
    }

    /**
     * A null intent is not treated as invalid. Only the explicit package string is compared, so a
     * component in that package alone does not count.
     */
    public static boolean isInvalidIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String pkg = intent.getPackage();
        return "com.seltatra.internal.invalid".equals(pkg);
    }

    /**
     * Returns false for a null intent or an intent without an explicit component.
     */
    public static boolean hasHostComponent(Intent intent) {
        return intent != null && isHostComponent(intent.getComponent());
    }

    public static boolean isHostComponent(ComponentName component) {
        return component != null && GaiaConstants.isHostPackage(component.getPackageName());
    }

    public static boolean isProxyIntent(Intent intent) {
        return ClientIntentFilter.isProxyIntent(intent);
    }

    public static boolean isProxyComponent(ComponentName component) {
        return ClientIntentFilter.isProxyComponent(component);
    }
}
