/*
 * Collects the install-time handlers that a Gaia32bit64bitProvider dispatches to. Each handler
 * reads its inputs from the client Bundle under the dotted string keys declared here and reports
 * back through the result Bundle, mostly as a result code plus a message written by putResult.
 * Together they optimize dex per ABI, create the app and library directories, copy package files
 * with scaled progress, create per-user data directories, copy native libraries, copy a
 * descriptor-backed file into the ABI upgrade directory on a background thread, and extract dex
 * from a pre-optimized app. Handlers that read custom Parcelables set the Bundle's class loader
 * first so unmarshalling can find those classes, and getProviderUri chooses which provider a
 * caller should send requests to.
 */
package com.seltatra.gaia.helper.compat.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.NativeDexTools;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.interfaces.ProgressListener;
import com.seltatra.gaia.helper.utils.BitmapUtils;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.DexPathUtils;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class InstallTasks {

    /**
     * Picks the optimizer by input. A .zip source goes to optimizeZip; otherwise Lollipop and
     * later use NativeDexTools.optimizeDex, and older releases rely on DexFile.loadDex writing its
     * optimized output to target, with the DexFile closed at once. afterOptimize runs on target in
     * all three cases, and any Throwable propagates to the caller.
     */
    private static void optimizeDex(File source, String target, String instructionSet) throws Throwable {
        if (source.getName().endsWith(".zip"))
            NativeDexTools.optimizeZip(source.getAbsolutePath(), target, instructionSet);
        else if (BuildCompat.isLollipopOrLater())
            NativeDexTools.optimizeDex(source.getAbsolutePath(), target, instructionSet);
        else
            DexFile.loadDex(source.getAbsolutePath(), target, 0).close();
        NativeDexTools.afterOptimize(target);
    }

    private static void copyFileWithProgress(final File src, final File dst,
                                             final GInstallProgress progress,
                                             float begin, float end) throws IOException {
        // Width of the overall progress slice this copy owns; the listener maps the copy's own
        // fraction onto it, so begin 0.2, end 0.6 and done 0.5 give 0.2 + 0.4 * 0.5 = 0.4.
        float offset = end - begin;
        FileUtils.copyFile(src, dst, new ProgressListener() {
            @Override
            public void onProgress(float done) {
                progress.setProgress(begin + offset * done);
            }
        });
    }

    /**
     * Writes both the code and the message into whichever Bundle is passed; every caller in this
     * class passes its result Bundle here.
     */
    private static void putResult(int rc, String msg, Bundle client) {
        client.putInt(RESULT_CODE_KEY, rc);
        client.putString(ERROR_MSG_KEY, msg);
    }

    /**
     * Bundle keys shared by the handlers below; the requesting side and the provider side must use
     * the same strings.
     */
    public static final String PKG_NAME_KEY = ".pkg_name";
    public static final String ERROR_MSG_KEY = ".error.msg";
    public static final String RESULT_CODE_KEY = ".result.code";
    public static final String ABI_HELPER_KEY = ".abi_helper";

    /**
     * Values stored under RESULT_CODE_KEY by putResult.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /**
     * Returns SECONDARY_URI only when libraryAbis include a 64-bit ABI and the PACKAGE_NAME_64
     * package is installed. A 64-bit ABI without that package, or a list with no 64-bit ABI, falls
     * back to PRIMARY_URI.
     */
    public static Uri getProviderUri(String pkg, String[] libraryAbis) {
        boolean is64bit = NativeLibraryHelperCompat.contains64bitAbi(libraryAbis);
        if (is64bit) {
            if (ClientPackageManager.getInstance().isPackageInstalled(GaiaConstants.PACKAGE_NAME_64)) {
                return Gaia32bit64bitProvider.SECONDARY_URI;
            }
            return Gaia32bit64bitProvider.PRIMARY_URI;
        }
        return Gaia32bit64bitProvider.PRIMARY_URI;
    }

    /**
     * Generates the optimized dex files of a package for each of its ABIs.
     */
    public static class DexOptimizer implements Gaia32bit64bitProvider.CallHandler {

        /**
         * Input: paths of the dex or zip files to optimize, read with getStringArrayList.
         */
        public static final String DEX_FILES_KEY = ".dex_files";  // List[string]
        private static final String TAG = GaiaConstants.getClassTag(DexOptimizer.class);

        @Override
        public void handle(Bundle client, Bundle result) {
            // Needed before getParcelable so the ABIHelper class can be found when the Bundle is
            // unmarshalled.
            client.setClassLoader(NativeLibraryHelperCompat.ABIHelper.class.getClassLoader());
            NativeLibraryHelperCompat.ABIHelper abiHelper = client.getParcelable(ABI_HELPER_KEY);
            ArrayList<String> dexPaths = client.getStringArrayList(DEX_FILES_KEY);
            String pkg = client.getString(PKG_NAME_KEY);

            // Holds at most two ABIs, primary first. If neither is set, the loops below do nothing
            // and no result code is written.
            LinkedList<String> abis = new LinkedList<>();
            if (abiHelper.getPrimaryAbi() != null)
                abis.add(abiHelper.getPrimaryAbi());
            if (abiHelper.getSecondaryAbi() != null)
                abis.add(abiHelper.getSecondaryAbi());

            // Every dex path is optimized once per ABI, so two dex files and two ABIs produce four
            // outputs, each at the path DexPathUtils.getOptimizedPath derives from the file,
            // package and ABI.
            for (String dexPath : dexPaths) {
                File dexFile = new File(dexPath);
                for (String abi : abis) {
                    String optimizedFilePath = DexPathUtils.getOptimizedPath(dexFile, pkg, abi);
                    File optimizedFile = new File(optimizedFilePath);

                    try {
                        // generate the optimized file for this ABI
                        BitmapUtils.prepareFile(optimizedFile);
                        optimizeDex(dexFile, optimizedFilePath, abi);
                        Logger.info(TAG, "optimized file '%s' for '%s' generated success", optimizedFilePath,
                                dexFile.getAbsolutePath());
                    } catch (Throwable e) {
                        // The first failure stops all remaining dex and ABI pairs. Outputs already
                        // generated are left in place, and the message names the failing target
                        // path.
                        String description = "generate optimized file(" + optimizedFilePath + ") failed";
                        Logger.error(TAG, description, e);
                        putResult(FAILURE, description, result);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Creates the app and library directories of a package.
     */
    public static class InstallDirEnsurer implements Gaia32bit64bitProvider.CallHandler {


        private static final String TAG = GaiaConstants.getClassTag(InstallDirEnsurer.class);

        public static final String APP_DIR_KEY = ".app_dir";
        public static final String LIB_DIR_KEY = ".lib_dir";
        public static final String PRIMARY_ABI_DIR_KEY = ".primary_abi_dir";

        /**
         * Output: absolute path of the package's base APK file as given by AppPathProvider.
         */
        public static final String BASE_APK_PATH_KEY = ".base_apk_dir";


        @Override
        public void handle(Bundle client, Bundle result) {
            Logger.debug(TAG, "enter EnsureInstallFileDirExist call");
            // The class loader is set before keySet touches the contents; every incoming key is
            // then logged for debugging.
            client.setClassLoader(NativeLibraryHelperCompat.ABIHelper.class.getClassLoader());
            for (String key : client.keySet()) {
                Logger.debug(TAG, "key: " + key);
            }

            String pkg = client.getString(PKG_NAME_KEY);
            // The primary ABI arrives as a plain String and is used only as a directory name.
            String primaryAbi = client.getString(PRIMARY_ABI_DIR_KEY);

            File appDir = AppPathProvider.getAppDir(pkg);
            // Before Lollipop, libraries sit directly in appDir/lib; on later releases they go one
            // level deeper, for example appDir/lib/arm64-v8a when the primary ABI is arm64-v8a.
            File libDir = new File(appDir, "lib");
            // libraries go into a subdirectory named after the primary ABI
            if (BuildCompat.isLollipopOrLater())
                libDir = new File(libDir, primaryAbi);

            try {
                // The app directory is created before its lib subtree, and both get mode 0755.
                FileUtils.mkdirs(appDir, 0755);
                FileUtils.mkdirs(libDir, 0755);

                // Paths are published only after both directories exist. On IOException the result
                // carries just FAILURE, and a crash report is sent with the package name.
                result.putString(APP_DIR_KEY, appDir.getAbsolutePath());
                result.putString(LIB_DIR_KEY, libDir.getAbsolutePath());

                result.putString(BASE_APK_PATH_KEY, AppPathProvider.getBaseApkFile(pkg).getAbsolutePath());

                putResult(SUCCESS, "ok", result);
            } catch (IOException e) {
                putResult(FAILURE, "mkdirs failed", result);
                BugReporterProxy.getInstance().reportCrash(new RuntimeException("mkdirs failed", e), pkg, "supervisor", "INSTALL_FAIL", null);
            }
        }
    }

    /**
     * Copies package files and reports the progress.
     */
    public static class PackageFileCopier implements Gaia32bit64bitProvider.CallHandler {


        private static final String TAG = GaiaConstants.getClassTag(PackageFileCopier.class);

        public static final String SRCS_KEY = ".srcs"; // List[String], indicate which files to copy
        public static final String DST_KEY = ".dst";  // List[String], indicate where to copy files into
        public static final String PROGRESS_KEY = ".progress";  // GInstallProgress
        public static final String BEG_KEY = ".beg";  // float, used to calculate progress
        public static final String END_KEY = ".end";  // float, used to calculate progress
        public static final String TOTAL_KEY = ".total";  // long, the total size of files


        @Override
        public void handle(Bundle client, Bundle result) {
            // Lets getParcelable below rebuild the GInstallProgress object.
            client.setClassLoader(GInstallProgress.class.getClassLoader());

            ArrayList<String> srcPaths = client.getStringArrayList(SRCS_KEY);
            ArrayList<String> dstPaths = client.getStringArrayList(DST_KEY);
            float begin = client.getFloat(BEG_KEY);
            float end = client.getFloat(END_KEY);
            GInstallProgress progress = client.getParcelable(PROGRESS_KEY);
            long total = client.getLong(TOTAL_KEY);

            // Each file gets a share of the begin-to-end range in proportion to its size over
            // total. With begin 0.1, end 0.9, total 1000 and files of 250 and 750 bytes, the first
            // reports within 0.1 to 0.3 and the second within 0.3 to 0.9.
            float fullWork = end - begin;
            long done = 0;
            // Sources and destinations are paired by index, so dstPaths needs at least as many
            // entries as srcPaths.
            for (int i = 0; i < srcPaths.size(); ++i) {
                File src = new File(srcPaths.get(i));
                String dstPath = dstPaths.get(i);
                Logger.debug(TAG, "copy:" + src.getAbsolutePath() + " to " + dstPath);
                // File.length() is 0 for a missing source, which gives that file an empty progress
                // slice; the copy itself then decides whether it succeeds.
                long fileSize = src.length();
                float fileBegin = begin + fullWork * done / total;
                float fileEnd = fileBegin + fullWork * fileSize / total;
                try {
                    copyFileWithProgress(src, new File(dstPath), progress, fileBegin, fileEnd);
                    // Each copied file is made 0755 before the next one starts.
                    FileUtils.chmod(new File(dstPath), 0755);
                } catch (IOException e) {
                    // Running out of disk gets its own message. Processing stops at the first
                    // failing file either way.
                    if(e instanceof DiskNoSpaceException) {
                        Logger.error(TAG, "No enough space left on disk.", e);
                        putResult(FAILURE, "No enough space left on disk.", result);
                        return;
                    }

                    Logger.error(TAG, "Unable to copy the package file.", e);
                    putResult(FAILURE, "Unable to copy the package file.", result);
                    return;
                }
                // Only completed files advance the running offset used to place the next slice.
                done += fileSize;
            }
        }
    }

    /**
     * Creates the package's app directory, then for each given user id its data, device data and
     * external data directories. Nothing is written to result, and an empty id array creates only
     * the app directory.
     */
    public static class UserDirPreparer implements Gaia32bit64bitProvider.CallHandler {

        public static final String USER_ID_KEY = ".user_id"; // int[], user ids for those dir to be created
        private static final String TAG = GaiaConstants.getClassTag(UserDirPreparer.class);

        @Override
        public void handle(Bundle client, Bundle result) {
            int[] userIds = client.getIntArray(USER_ID_KEY);
            String pkg = client.getString(PKG_NAME_KEY);

            BitmapUtils.ensureDir(AppPathProvider.getAppDir(pkg));
            for (int userId : userIds) {
                BitmapUtils.ensureDir(AppPathProvider.getUserDataDir(userId, pkg));
                BitmapUtils.ensureDir(AppPathProvider.getUserDeviceDataDir(userId, pkg));
                BitmapUtils.ensureDir(AppPathProvider.getUserExternalDataDir(userId, pkg));
            }
        }
    }

    /**
     * Copies the native libraries described by the incoming ABIHelper into the TARGET_DIR_KEY
     * directory, then sets their modes.
     */
    public static class NativeLibCopier implements Gaia32bit64bitProvider.CallHandler {

        public static final String TARGET_DIR_KEY = ".target_dir"; // string, where to store the library file

        @Override
        public void handle(Bundle client, Bundle result) {
            client.setClassLoader(NativeLibraryHelperCompat.ABIHelper.class.getClassLoader());
            NativeLibraryHelperCompat.ABIHelper abiHelper = client.getParcelable(ABI_HELPER_KEY);
            String dstDir = client.getString(TARGET_DIR_KEY);

            // A negative return is treated as failure; zero or any positive value counts as
            // success.
            int ret = abiHelper.copyNativeLibrary(new File(dstDir));
            if (ret < 0)
                putResult(FAILURE, "copy native library failed", result);
            else {
                try {
                    File libFile = new File(dstDir);
                    // Both the target's parent and the target tree are set to 0755. An IOException
                    // from either step reports FAILURE and skips the success code.
                    BitmapUtils.setDirMode(libFile.getParent(), 0755);
                    BitmapUtils.chmodRecursive(libFile.getAbsolutePath(), 0755, true);
                } catch (IOException e) {
                    putResult(FAILURE, "fix mode of library failed", result);
                    return;
                }
                putResult(SUCCESS, "", result);
            }
        }
    }

    /**
     * Copies a file passed as a file descriptor into local storage in the background.
     */
    public static class AbiFileCopier implements Gaia32bit64bitProvider.CallHandler {

        public static final String PFD_KEY = ".pfd";
        public static final String FILE_NAME_KEY = ".file_name";
        private static final String TAG = GaiaConstants.getClassTag(AbiFileCopier.class);



        @Override
        public void handle(final Bundle client, Bundle result) {
            // The copy runs on a new thread, so handle returns at once and result is never filled
            // in; the outcome shows only in the log.
            new Thread() {
                @Override
                public void run() {
                    Logger.debug(TAG, "enter AbiUpgradeInstallFiles");

                    String fileName = "";
                    FileOutputStream out = null;
                    InputStream in = null;
                    try {
                        client.setClassLoader(ParcelFileDescriptor.class.getClassLoader());
                        ParcelFileDescriptor fd = client.getParcelable(PFD_KEY);
                        in = new ParcelFileDescriptor.AutoCloseInputStream(fd);
                        File upgradeDir = AppPathProvider.getAbiUpgradeDir();
                        String targetFilePath = upgradeDir.getAbsolutePath();
                        fileName = client.getString(FILE_NAME_KEY);
                        File targetFile = new File(targetFilePath + "/" + fileName);
                        // Canonical paths resolve '..' segments and links, so a name like '../x'
                        // resolves outside the upgrade directory and is refused. An empty name
                        // resolves to the directory itself, which lacks the trailing separator, so
                        // it is refused too.
                        String upgradeDirPath = upgradeDir.getCanonicalPath();
                        if (!targetFile.getCanonicalPath().startsWith(upgradeDirPath + File.separator)) {
                            throw new IOException("file name outside of upgrade dir: " + fileName);
                        }
                        BitmapUtils.prepareFile(targetFile);

                        out = new FileOutputStream(targetFile);
                        int len = 0;
                        byte[] buff = new byte[1024];
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((len = in.read(buff)) > 0) {
                            out.write(buff, 0, len);
                        }
                        Logger.debug(TAG, "finish: AbiUpgradeInstallFiles, target:" + targetFile.getAbsolutePath());
                    } catch (Exception e) {
                        Logger.error(TAG, "abi upgrade to copy file failed: file=" + fileName, e);
                    } finally {
                        // Output is closed before input. Errors from either close are ignored so
                        // that both closes are attempted.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    Logger.debug(TAG, "finish AbiUpgradeInstallFiles");
                }
            }.start();
        }
    }

    /**
     * This class get classes.dex from any readable apk, then copy it to preoat dir
     */
    public static class ExtDexExtractor implements Gaia32bit64bitProvider.CallHandler {

        public static final String NEAREST_OAT_KEY = ".nearest_oat"; // string, the path of the nearest odex to the extracted file
        public static final String HAS_EXT_DEX_KEY = ".has_ext_dex"; // bool, whether there is ext dex
        public static final String EXT_DEX_PATH_KEY = ".ext_dex_path"; // string, the path where the extracted dex file is stored to
        private static final String TAG = GaiaConstants.getClassTag(ExtDexExtractor.class);

        @Override
        public void handle(Bundle client, Bundle result) {
            String pkg = client.getString(PKG_NAME_KEY);
            String nearestOat = client.getString(NEAREST_OAT_KEY);
            File targetFile = AppPathProvider.getExtDexFile(pkg);
            BitmapUtils.ensureDir(targetFile);

            try {
                BitmapUtils.prepareFile(targetFile);
                // extractDex reports whether any dex was found. The target path is returned
                // alongside that flag in either case.
                boolean hasFiles = DexPathUtils.extractDex(targetFile.getAbsolutePath(), new File(nearestOat));

                FileUtils.chmod(targetFile, 0755);
                result.putBoolean(HAS_EXT_DEX_KEY, hasFiles);
                result.putString(EXT_DEX_PATH_KEY, targetFile.getAbsolutePath());
                putResult(SUCCESS, "", result);
            } catch (DiskNoSpaceException e) {
                Logger.error(TAG, "No enough space left on disk.", e);
                putResult(FAILURE, "No enough space left on disk.", result);
            } catch (Throwable throwable) {
                String ex = "Failed to get classes from any readable file for pre-optimized app("
                        + pkg + ").";
                Logger.error(TAG, ex, throwable);
                putResult(FAILURE, ex, result);

                // Report crash
                BugReporterProxy.getInstance().reportCrash(
                        new RuntimeException(ex, throwable)
                        , pkg, "supervisor", "INSTALL", null);
            }
        }
    }

}
