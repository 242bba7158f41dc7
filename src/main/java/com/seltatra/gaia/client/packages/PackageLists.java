/*
 * Classifies strings against fixed sets of package names and similar identifiers, filled once by
 * the static initializer. Each query method does an exact, case-sensitive lookup in one set.
 * isSystemPackage also accepts whatever GaiaConstants.isHostPackage accepts. The sets are private
 * and only the static block adds to them, so their contents do not change after class
 * initialization.
 */
package com.seltatra.gaia.client.packages;

import com.seltatra.gaia.GaiaConstants;

import java.util.HashSet;

public class PackageLists {
    private static final String TAG = "b";
    private static final HashSet<String> qihooPackages = new HashSet<>(2);
    private static final HashSet<String> socialPackages = new HashSet<>(8);
    private static final HashSet<String> parallelPackages = new HashSet<>(8);
    private static final HashSet<String> launcherPackages = new HashSet<>(8);
    private static final HashSet<String> systemPackages = new HashSet<>(8);
    private static final HashSet<String> providerPackages = new HashSet<>();

    static {
        socialPackages.add("com.google.android.youtube");
        socialPackages.add("com.facebook.katana");
        socialPackages.add("com.twitter.android");
        socialPackages.add("com.whatsapp");
        socialPackages.add("com.tencent.mobileqq");
        socialPackages.add("com.tencent.mobileqqi");
        socialPackages.add("com.tencent.minihd.qq");
        socialPackages.add("com.tencent.qqlite");
        socialPackages.add("com.tencent.mm");
        socialPackages.add("com.immomo.momo"); // 陌陌

        parallelPackages.add("com.lbe.parallel.intl");
        parallelPackages.add("com.parallel.space.lite");
        parallelPackages.add("com.lbe.parallel.intl.arm64");
        parallelPackages.add("com.parallel.space.lite.arm64");

        qihooPackages.add("com.qihoo.magic"); // 360分身
        qihooPackages.add("com.qihoo.magic_mutiple"); // 360分身

        // This name is also in the social set, so both isSocialPackage and isQihooPackage return
        // true for it.
        qihooPackages.add("com.facebook.katana");

        systemPackages.add("com.android.providers.downloads");
        systemPackages.add("com.google.android.webview");
        systemPackages.add("com.android.webview");
        systemPackages.add("android");

        systemPackages.add("com.android.chrome");

        launcherPackages.add("com.facebook.appmanager");
        launcherPackages.add("com.huawei.android.launcher.LauncherProvider");

        providerPackages.add("com.instagram.contentprovider.FamilyAppsUserValuesProvider");
        providerPackages.add("com.huawei.android.launcher.settings");
        providerPackages.add("com.facebook.appmanager.attribution");
        providerPackages.add("com.facebook.appmanager.firstparty.settings");
        // Stored and matched as one whole string. contains does not split on the semicolon, so
        // only a lookup with exactly this text matches, not either half.
        providerPackages.add("com.huawei.android.launcher.settings;com.android.badge");
        providerPackages.add("telephony");
    }

    /**
     * A null argument returns false, since no null was added to any set.
     */
    public static boolean isSocialPackage(String pkg) {
        return socialPackages.contains(pkg);
    }

    public static boolean isParallelPackage(String pkg) {
        return parallelPackages.contains(pkg);
    }

    public static boolean isQihooPackage(String pkg) {
        return qihooPackages.contains(pkg);
    }

    /**
     * Checks the host-package test first; the set lookup runs only when that returns false.
     */
    public static boolean isSystemPackage(String pkg) {
        return GaiaConstants.isHostPackage(pkg) || systemPackages.contains(pkg);
    }

    public static boolean isLauncherPackage(String pkg) {
        return launcherPackages.contains(pkg);
    }

    /**
     * Exact match on the whole string, so an entry like "telephony" does not match a longer string
     * that contains it.
     */
    public static boolean isProviderPackage(String pkg) {
        return providerPackages.contains(pkg);
    }

}
