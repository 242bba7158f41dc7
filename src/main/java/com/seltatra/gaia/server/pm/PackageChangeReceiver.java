/*
 * Keeps the guest copy of an app in step with the OS when the system reports that a package was
 * added or removed. On an add, it looks up the package in both the guest package manager and the
 * OS package manager. If both copies exist and their versionCode differs, it reinstalls the guest
 * from the OS APK on a new thread. On a removal of a package that has a guest copy, it uninstalls
 * the guest copy on a new thread. Unless a branch returned early, the action is then passed to the
 * PackageWatcher singleton.
 */
package com.seltatra.gaia.server.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.PackageNameChecker;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageInstallerService;
import com.seltatra.gaia.manager.AppFlags;

public class PackageChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "d";

    public PackageChangeReceiver() {
        Logger.log(TAG, "construct");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the data URI, so "package:x.y" gives
        // "x.y".
        final String pkg = intent.getData().getSchemeSpecificPart();
        Logger.logParts(TAG, "onReceive intent:", intent, " pkg:", pkg);
        final PackageManager pm = ClientContext.get().getPackageManager();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            final PackageInfo hostInfo;
            // Only packages already known to the guest package manager are synced; others return
            // here, which also skips the watcher notification at the end.
            final PackageInfo guestInfo = GuestPackageManager.get().getPackageInfo(pkg, PackageManager.GET_META_DATA, 0);
            if (guestInfo == null) {
                Logger.logParts(TAG, "onReceive NOT_INSTALLED_GUEST skip:", pkg);
                return;
            }
            try {
                hostInfo = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(TAG, "onReceive pkg:" + pkg + " not found in OS skip", e);
                return;
            }
            // The check is for inequality, not greater-than: 120 vs 120 skips, while 120 vs 121
            // and 121 vs 120 both reinstall.
            if (hostInfo.versionCode == guestInfo.versionCode) {
                Logger.logParts(TAG, "onReceive pkg:", pkg, " skip due to same versionCode:", hostInfo.versionCode);
                return;
            }

            final int installFlags = getInstallFlags(pkg);
            Logger.logParts(TAG, "onReceive update pkg:", pkg);
            // The install runs off the receiver thread and onReceive does not wait, so the watcher
            // below may be notified before the install finishes.
            new Thread() {
                @Override
                public void run() {
                    PackageInstallerService.getInstance().installPackage(AppInfoUtils.getApkPath(hostInfo.applicationInfo), installFlags);
                }
            }.start();

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            final PackageInfo guestInfo = GuestPackageManager.get().getPackageInfo(pkg, PackageManager.GET_META_DATA, 0);
            if (guestInfo == null) {
                Logger.logParts(TAG, "onReceive NOT_INSTALLED_GUEST skip:", pkg);
                return;
            }
            // The uninstall is asynchronous in the same way as the install above.
            new Thread() {
                @Override
                public void run() {
                    Logger.logParts(TAG, "PACKAGE_REMOVED do remove for:", pkg);
                    PackageInstallerService.getInstance().uninstallPackage(pkg);
                }
            }.start();
        }


        Logger.logParts(TAG, "onReceive intent:", intent, " pkg:", pkg);
        // REPLACED has no branch above, so it always reaches the watcher; ADDED and REMOVED reach
        // it only if no early return happened.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            PackageWatcher.getInstance().onPackageAdded(pkg);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            PackageWatcher.getInstance().onPackageReplaced(pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            PackageWatcher.getInstance().onPackageRemoved(pkg);
        }
    }

    // Flags passed to the installer when the guest copy is updated
    private static int getInstallFlags(String pkg) {
        // Packages the name checker accepts and does not exclude get UPDATE_IF_EXIST alone; every
        // other package also gets DEPEND_SYSTEM_IF_EXIST.
        boolean ownCopy = PackageNameChecker.isGooglePackage(pkg) && !PackageNameChecker.isExcluded(pkg);
        if (ownCopy) {
            return AppFlags.UPDATE_IF_EXIST;

        } else {
            return AppFlags.DEPEND_SYSTEM_IF_EXIST | AppFlags.UPDATE_IF_EXIST;
        }
    }
}
