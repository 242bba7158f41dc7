package com.seltatra.gaia.client.core;

import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.InstallResult;

/**
 * Callback for the progress and outcome of an apk install.
 */
public interface InstallListener {

    /**
     * Called when an install starts.
     *
     * @param apkInfo
     *            install apk info
     * @param status
     *            1 for a new install, 2 for an update
     * @param userId
     *            the user installed for
     */
    void onApkProgress(ApkInfo apkInfo, int status, int userId);

    /**
     * Called while package some status in frame work.
     *
     * @param packageName
     *            the package name
     * @param status
     *            the status
     */
    void onPackageEvent(String packageName, int status);

    /**
     * Called after all install finished.
     *
     * @param result
     *            the install result
     */
    void onInstallFinished(InstallResult result);

}
