package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * An app of the phone that can be imported.
 */
public class AppInfo {
    public String packageName;
    public boolean visible;
    /**
     * The path of the app's APK, which the install reads.
     */
    public String apkPath;
    public Drawable icon;
    public CharSequence label;
    /**
     * In how many user spaces of the engine the app is already installed.
     */
    public int installedUserCount;
}
