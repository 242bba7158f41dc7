package com.seltatra.gaia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of packages the engine treats apart.
 */
public class PackageNameChecker {
    /**
     * Google's service packages: the engine keeps them in the guest space for the guests that use
     * them, but they are no apps of the user's.
     */
    private static final Set<String> SERVICE_PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending"));

    /**
     * True for a service package; such a package is neither offered for import nor shown.
     */
    public static boolean isServicePackage(String packageName) {
        return SERVICE_PACKAGES.contains(packageName);
    }

    /**
     * Service packages are installed even when the helper their ABI asks for is missing.
     */
    public static boolean canInstallWithoutHelper(String packageName) {
        return SERVICE_PACKAGES.contains(packageName);
    }

    /**
     * Packages whose guest keeps its own copy of the apk when the host updates them, so it does
     * not depend on the host's files: Google's apps.
     */
    public static boolean isGooglePackage(String packageName) {
        return packageName != null && (packageName.startsWith("com.google.android.")
                || SERVICE_PACKAGES.contains(packageName));
    }

    /**
     * Google packages that still use the host's files: the service packages themselves.
     */
    public static boolean isExcluded(String packageName) {
        return SERVICE_PACKAGES.contains(packageName);
    }
}
