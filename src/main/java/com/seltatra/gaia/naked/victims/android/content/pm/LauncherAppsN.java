/*
 * Declares a reflective holder for LauncherApps, exposing its mService, mPm and mUserManager
 * instance fields as typed NakedObject handles.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import android.content.pm.PackageManager;
import android.os.IInterface;
import android.os.UserManager;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.content.pm.LauncherApps
 */
public class LauncherAppsN {

    /**
     * @see android.content.pm.LauncherApps
     */
    public static class G {
        /**
         * Bound by class name when G first loads, so any field access through G triggers this
         * binding first.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.pm.LauncherApps");
        public static NakedObject<IInterface> mService;
        public static NakedObject<PackageManager> mPm;
        public static NakedObject<UserManager> mUserManager;
    }

}
