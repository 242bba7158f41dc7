package com.seltatra.hide.util;

import android.content.Context;
import android.content.Intent;

/**
 * The main screen (the app's launcher of its guests) reloads its apps when told so.
 */
public class LauncherHelper {

    public static final String ACTION_REFRESH_LAUNCHER = "com.seltatra.hide.REFRESH_LAUNCHER";

    public static void refreshLauncher(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH_LAUNCHER).setPackage(context.getPackageName()));
    }
}
