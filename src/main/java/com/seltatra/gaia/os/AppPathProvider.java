package com.seltatra.gaia.os;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.io.GFile;

import java.io.File;

/**
 * Where the guest space keeps its files, under the "gaia" folder of the running package's data
 * directory:
 * <pre>
 * gaia/app/&lt;pkg&gt;/             base.apk, lib/&lt;abi&gt;, oat/&lt;abi&gt;, ext dex, label and icon
 * gaia/data/user/&lt;u&gt;/&lt;pkg&gt;     a user's data; data/user_de/&lt;u&gt;/&lt;pkg&gt; its device data
 * gaia/cache/&lt;u&gt;/&lt;pkg&gt;
 * gaia/system/                  package settings, users and the vuid map
 * gaia/external/&lt;u&gt;/Android/data/&lt;pkg&gt;   unless a shared folder on the host is set
 * </pre>
 */
public class AppPathProvider {
    private static GFile sRoot;
    private static GFile sShareDirOnHost;

    /**
     * Locates the root from the process's own data directory and creates the layout.
     */
    public static void init() {
        sRoot = new GFile(new File(ClientContext.get().getContext().getApplicationInfo().dataDir),
                "gaia");
        ensureDirs();
    }

    private static GFile root() {
        if (sRoot == null) {
            init();
        }
        return sRoot;
    }

    public static void ensureDirs() {
        getAppsDir().ensureDir();
        getDataDir().ensureDir();
        getCacheDir().ensureDir();
        getSystemDir().ensureDir();
    }

    /**
     * Guests' external files then live in this folder of the host's external storage.
     */
    public static void setShareDirOnHost(GFile dir) {
        sShareDirOnHost = dir;
    }

    public static GFile getAppsDir() {
        return new GFile(root(), "app");
    }

    public static GFile getDataDir() {
        return new GFile(root(), "data");
    }

    public static GFile getExternalDataDir() {
        return sShareDirOnHost != null ? sShareDirOnHost : new GFile(root(), "external");
    }

    public static GFile getCacheDir() {
        return new GFile(root(), "cache");
    }

    public static GFile getSystemDir() {
        return new GFile(root(), "system");
    }

    public static GFile getAppDir(String packageName) {
        return new GFile(getAppsDir(), packageName);
    }

    /**
     * The path of the package's own copy of its base apk.
     */
    public static GFile getBaseApkFile(String packageName) {
        return new GFile(getAppDir(packageName), "base.apk");
    }

    /**
     * Classes taken out of the optimized files of a package whose apk holds none.
     */
    public static GFile getExtDexFile(String packageName) {
        return new GFile(getAppDir(packageName), "ext_classes.jar");
    }

    public static GFile getLabelFile(String packageName) {
        return new GFile(getAppDir(packageName),
                packageName + GaiaConstants.InternalKeys.LABEL_NAME_SUFFIX);
    }

    public static GFile getIconFile(String packageName) {
        return new GFile(getAppDir(packageName),
                packageName + GaiaConstants.InternalKeys.APP_ICON_SUFFIX);
    }

    public static GFile getUserDataDir(int userId, String packageName) {
        return new GFile(getDataDir(), "user/" + userId + "/" + packageName);
    }

    public static GFile getUserDeviceDataDir(int userId, String packageName) {
        return new GFile(getDataDir(), "user_de/" + userId + "/" + packageName);
    }

    public static GFile getUserExternalDataDir(int userId, String packageName) {
        return new GFile(getExternalDataDir(), userId + "/Android/data/" + packageName);
    }

    public static GFile getUserCacheDir(int userId, String packageName) {
        return new GFile(getCacheDir(), userId + "/" + packageName);
    }

    public static GFile getVuidFile() {
        return new GFile(getSystemDir(), "vuid.dat");
    }

    public static GFile getVuidBackupFile() {
        return new GFile(getSystemDir(), "vuid.dat.bak");
    }

    /**
     * Files of packages moved here by an ABI upgrade keep their paths below the apps directory.
     */
    public static GFile getAbiUpgradeDir() {
        return getAppsDir();
    }
}
