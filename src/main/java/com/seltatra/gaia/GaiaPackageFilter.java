package com.seltatra.gaia;

/**
 * Which packages the engine runs as guests: any package but its own.
 */
public final class GaiaPackageFilter {

    private GaiaPackageFilter() {
    }

    public static boolean accept(String packageName) {
        return packageName != null && !GaiaConstants.isHostPackage(packageName);
    }
}
