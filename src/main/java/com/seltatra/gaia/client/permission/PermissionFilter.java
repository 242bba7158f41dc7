package com.seltatra.gaia.client.permission;

/**
 * Permission checks a guest makes that the engine answers itself instead of the system, which
 * checks the host's permissions.
 */
public class PermissionFilter {

    /**
     * Held by the host for the engine's own work, never a guest's: a guest asking to install or
     * remove packages through the system would act outside its space.
     */
    private static final String[] DENIED = {
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.REQUEST_DELETE_PACKAGES",
            "android.permission.INSTALL_PACKAGES",
            "android.permission.DELETE_PACKAGES",
    };

    private PermissionFilter() {
    }

    public static boolean isDeniedPermission(String permission) {
        for (String denied : DENIED) {
            if (denied.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Permissions apps declare for one another (outside the platform's android.* and
     * com.android.* names) are unknown to the system, which runs none of the guests; inside the
     * engine they are granted. For example "com.guest.permission.C2D_MESSAGE" is granted.
     */
    public static boolean isGrantedPermission(String permission) {
        return permission != null && !permission.startsWith("android.") && !permission.startsWith("com.android.");
    }
}
