package com.seltatra.gaia.client.core;

import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.InstallResult;

/**
 * Callback for the progress and outcome of an apk install.
 */
public interface InstallListener {

    /**
     * Called while apk process status
     *
     * @param apkInfo
     *            install apk info
     * @param progress
     *            progress
     * @param total
     *            total
     */
    void onAppProgress(ApkInfo apkInfo, int progress, int total);

    /**
     * Called while package some status in frame work.
     *
     * @param packageName
     *            the package name
     * @param status
     *            the status
     */
    void onPackageMessage(String packageName, int status);

    /**
     * Called after all install finished.
     *
     * @param result
     *            the install result
     */
    void onApkRet(InstallResult result);

}
