/*
 * Static string keys, on/off flags, a guide count, a helper package name and a timeout, shared
 * across the app. All are compile-time constants, so changing one means recompiling the code that
 * uses it.
 */
package com.seltatra.hide;

public class AppConstants {
    public static final String FIRST_LAUNCH_MESSAGE             = "First launch new Version";
    public static final String ADD_APP_GUIDE_MESSAGE            = "Should show add app guide";
    public static final int ADD_APP_GUIDE_COUNT                 = 5;

    public static final boolean PROTECT_LAUNCHER_FLAG           = true;
    public static final String LAUNCHER_NOT_PROTECT_TAG         = "tag_launcher_not_need_protect";

    public static final boolean DEBUG_FLAG                      = false;


    public static final String HELPER_PACKAGE_NAME              = "com.parallelapps.dualappspro.helper64";
    /**
     * In milliseconds, so six seconds.
     */
    public static final int TIMEOUT_MS                          = 6000;


}
