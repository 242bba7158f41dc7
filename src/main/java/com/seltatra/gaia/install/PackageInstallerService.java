/*
 * Installs APK files into a guest package space and keeps each installed package's per-user state,
 * notifying observers when either changes. installPackage reads the archive, gets or creates a
 * shared progress object for the package, and runs doInstall. doInstall moves one InstallSession
 * through these steps in order: existence check, parse, file planning, native library copy, file
 * copy, oat generation and saving. Any step can end the run by marking the session finished. Most
 * file work goes to a helper content provider through ContentResolver.call, with the parameters in
 * a Bundle. Package records are read from PackageRegistry and persisted through PackageWatcher.
 * scanInstalledApps reloads them and moves packages that need the 64-bit helper into the location
 * the helper returns.
 */
package com.seltatra.gaia.install;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.seltatra.commons.utils.ImageUtils;
import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PackageNameChecker;
import com.seltatra.gaia.StopWatch;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.client.proxy2.PackageQuery;
import com.seltatra.gaia.client.proxy2.ProcessControl;
import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.NativeDexTools;
import com.seltatra.gaia.helper.collection.IntList;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.compat.dialog.InstallTasks;
import com.seltatra.gaia.helper.interfaces.ProgressListener;
import com.seltatra.gaia.helper.io.GFile;
import com.seltatra.gaia.helper.utils.ArrayUtils;
import com.seltatra.gaia.helper.utils.DexUtils;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.manager.AppFlags;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.AppManager;
import com.seltatra.gaia.server.accounts.AccountService;
import com.seltatra.gaia.server.am.ActivityManagerService;
import com.seltatra.gaia.server.am.UidAllocator;
import com.seltatra.gaia.server.callbacks.IPackageChangeListener;
import com.seltatra.gaia.server.callbacks.IPackageObserver;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageSettingG;
import com.seltatra.gaia.server.pm.PackageWatcher;
import com.seltatra.gaia.server.pm.UserManagerService;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binder-side implementation of the app manager interface. Instances come from initialize, and
 * getInstance returns null until initialize has run.
 */
public class PackageInstallerService extends AppManager.Stub {

    private static final String TAG = GaiaConstants.getClassTag(PackageInstallerService.class);

    /**
     * Holds the single service published by initialize; getInstance reads it without locking.
     */
    private static final AtomicReference<PackageInstallerService> sInstance   = new AtomicReference<>();
    /**
     * Guards the get-or-create of installProgresses entries, so two concurrent installs of the
     * same package end up holding one shared progress object.
     */
    private static final Object                                   INSTALL_LOCK = new Object();

    /**
     * Loaded in initialize before the instance is published. savePackageInfo asks it for the
     * virtual uid of every newly saved package.
     */
    private final UidAllocator        appIdAllocator = new UidAllocator();
    private final PackageWatcher      packageStore   = PackageWatcher.getInstance();
    private final PackageRegistry     packageRegistry = PackageRegistry.getInstance();
    /**
     * True only while scanInstalledApps holds this object's monitor; isScanning reports it.
     */
    private       boolean             scanning;
    /**
     * Set to true just before the relocation loop in fixAbiUpgrades and back to false after it.
     */
    private       boolean abiUpgradeInProgress = false;

    /**
     * One progress object per package name. The code here never removes entries, so
     * getInstallProgress can still report the last state after an install ends.
     */
    private       ConcurrentMap<String, GInstallProgress> installProgresses  = new ConcurrentHashMap<>();

    public static PackageInstallerService getInstance() {
        return sInstance.get();
    }

    /**
     * The order matters. App paths are set up first, then the uid allocator loads, and only then
     * is the instance published, so getInstance never returns a service whose allocator is empty.
     */
    public static void initialize() {
        AppPathProvider.init();
        PackageInstallerService service = new PackageInstallerService();
        service.appIdAllocator.load();
        sInstance.set(service);
    }


    /**
     * Remote observers of install and remove events. notifyPackageAdded and notifyPackageRemoved
     * walk it with begin/finishBroadcast.
     */
    private RemoteCallbackList<IPackageObserver> packageListeners          = new RemoteCallbackList<>();
    /**
     * The single change listener, replaced by setPackageChangeListener and cleared when its binder
     * dies. The notify methods read it again inside their worker thread, because it can become
     * null in between.
     */
    private IPackageChangeListener               packageChangeListener       = null;


    public boolean isScanning() {
        return scanning;
    }

    /**
     * Reloads all stored packages into the registry and then runs fixAbiUpgrades. Both happen
     * under this object's monitor, with the scanning flag raised for the duration.
     */
    public void scanInstalledApps() {
        Logger.debug(TAG, "scanApps start ");
        // If a scan is already running, the call returns at once instead of waiting on the monitor
        // and scanning a second time.
        if (scanning) {
            return;
        }
        synchronized (this) {
            scanning = true;
            // This must come before fixAbiUpgrades, because that method walks packageRegistry,
            // which loadPackages fills.
            packageStore.loadPackages();
            fixAbiUpgrades();
            scanning = false;
        }
        Logger.debug(TAG, "scanApps over ");
    }

    /**
     * Makes two passes over the registered packages. The first pass collects packages whose ABIs
     * need the 64-bit helper, whose apk still lies under the local apps directory, and only when
     * the helper is installed. It also rewrites missing label or icon files. The second pass runs
     * for each collected package: the helper prepares a target path, every file in the apk's
     * directory is streamed to the helper's provider, the package is released from the store, its
     * paths are rewritten to the new app directory, and it is saved again.
     */
    public void fixAbiUpgrades() {
        ArrayList<PackageG> needUpdatePackages = new ArrayList<>();
        ClientPackageManager pm = ClientPackageManager.getInstance();

        // The helper check is done once, before the loop, and applies to every package in it.
        boolean hasHelper64 = pm.isPackageInstalled("com.parallelapps.dualappspro.helper64");

        for (PackageG p : packageRegistry.getPackages()) {
            PackageSettingG pkgSetting = p.mPackageSettingG;

            if(NativeLibraryHelperCompat.needsHelper64(pkgSetting.supportedAbis)) {
                // Only packages whose apk path still begins with the local apps directory are
                // candidates to move.
                if (pkgSetting.apkPath.startsWith(AppPathProvider.getAppsDir().getAbsolutePath())) {
                    if (hasHelper64) {
                        needUpdatePackages.add(p);
                    }
                }
            }
            // If either the label file or the icon file is missing, both are regenerated from the
            // package's ApplicationInfo.
            if (!AppPathProvider.getLabelFile(p.packageName).exists() || !AppPathProvider.getIconFile(p.packageName).exists()) {
                updateLabelAndIcon(p);
            }
        }

        if(!needUpdatePackages.isEmpty()) {
            // Ensure helper task to run
            ProcessControl.call(GaiaConstants.getProcessTaskManagerProviderName64(), ".ensure_helper_run_1",
                    null, null);

            abiUpgradeInProgress = true;

            ContentResolver resolver = ClientContext.get().getContext().getContentResolver();

            // The 64-bit helper's provider, which receives both the prepare-path call and every
            // copied file.
            Uri helperUri = Uri.parse("content://com.parallelapps.dualappspro.helper64._gaia_32bit_64bit_provider");

            for (PackageG p : needUpdatePackages) {
                try {
                    Logger.debug(TAG, "to fixAbiUpgrade " + p.mPackageSettingG.apkPath);

                    Bundle params = new Bundle();
                    // The package leaves the registry only after the helper has prepared the new
                    // location and its files are copied. If the helper reports an error, or
                    // anything before that throws, the package is only logged and stays as it was.
                    params.putString(".primary_abi_dir", NativeLibraryHelperCompat
                            .getAbiDirName(p.mPackageSettingG.primaryAbi));
                    params.putString(".pkg_name", p.packageName);
                    Bundle result = resolver.call(helperUri, "md_install2EnsureTargetPath", null,
                            params);
                    // A negative result code means the helper refused to prepare the path. This
                    // package is skipped and the loop goes on with the next one.
                    if(result.getInt(".result.code") < 0) {
                        Logger.verbose(TAG, "target api upgrade error: packageName=" + p.packageName);
                        continue;
                    }

                    File baseApk = new File(p.mPackageSettingG.apkPath);
                    // The new root directory for this package. fixAllPaths swaps it in wherever
                    // the old app directory appears.
                    String appDir = result.getString(".app_dir");

                    // copy files
                    copyFilesRecursively(baseApk.getParent(), resolver, helperUri);
                    // This is reached only if every file copied. copyFileToProvider throws
                    // IllegalStateException on the first failed file, which jumps to the catch
                    // below and leaves the package registered unchanged.
                    packageStore.releasePackage(p.packageName);

                    // fixAllPaths derives the old directory from the package name, so it must
                    // receive the same package the copy just ran for.
                    fixAllPaths(p, appDir);

                    // Persists the record with its rewritten paths.
                    packageStore.savePackage(p);
                } catch (Exception ex) {
                    // Any exception is only logged, and the loop goes on with the next package.
                    Logger.error(TAG, "add adn save package exception, pkg=" + p.packageName, ex);
                }
            }

            abiUpgradeInProgress = false;
        }
    }


    /**
     * Replaces every occurrence of dirOld in path, not just a leading prefix; a null path stays
     * null. For example, with dirOld "/old/app" and dirNew "/new/app", "/old/app/base.apk" becomes
     * "/new/app/base.apk".
     */
    private static String replacePath(String path, String dirOld, String dirNew) {
        if(path == null) {
            return null;
        }
        return path.replace(dirOld, dirNew);
    }
    /**
     * Rewrites the array in place, so callers see the change through the same reference. A null or
     * empty array is left alone.
     */
    private static void replacePaths(String[] paths, String dirOld, String dirNew) {
        if(paths == null || paths.length == 0) {
            return;
        }
        for(int i = 0; i < paths.length; ++ i) {
            paths[i] = replacePath(paths[i], dirOld, dirNew);
        }
    }
    /**
     * Rewrites every stored path of one package from its local app directory to appDirNew. It
     * covers the setting's apk, lib, split and dex paths, the package's split paths, and the
     * source and split fields of its ApplicationInfo.
     */
    private void fixAllPaths(PackageG p, String appDirNew) {
        String appDirOld = AppPathProvider.getAppDir(p.packageName).getAbsolutePath();

        Logger.debug(TAG, "begin: fixAllPath");


        // PackageSettingG
        p.mPackageSettingG.apkPath = replacePath(p.mPackageSettingG.apkPath, appDirOld, appDirNew);
        Logger.debug(TAG, "p.mPackageSettingG.apkPath: " + p.mPackageSettingG.apkPath);

        p.mPackageSettingG.libPath = replacePath(p.mPackageSettingG.libPath, appDirOld, appDirNew);
        Logger.debug(TAG, "p.mPacp.mPackageSettingG.libPath: " + p.mPackageSettingG.libPath);

        replacePaths(p.mPackageSettingG.splitCodePaths, appDirOld, appDirNew);
        Logger.verbose(TAG, "p.mPackageSettingG.splitCodePaths:", p.mPackageSettingG.splitCodePaths);

        replacePaths(p.mPackageSettingG.dexFilePaths, appDirOld, appDirNew);
        Logger.verbose(TAG, "p.mPackageSettingG.dexFilePaths:", p.mPackageSettingG.dexFilePaths);


        // PackageG
        replacePaths(p.splitCodePaths, appDirOld, appDirNew);
        Logger.verbose(TAG, "p.splitCodePaths:", p.splitCodePaths);
        // If the package has split paths but the setting has none, the setting gets a copy. clone
        // gives it its own array, so later in-place rewrites of one array do not change the other.
        if(p.splitCodePaths != null
                && (p.mPackageSettingG.splitCodePaths == null
                    || p.mPackageSettingG.splitCodePaths.length == 0))
        {
            p.mPackageSettingG.splitCodePaths = p.splitCodePaths.clone();
            Logger.verbose(TAG, "p.mPackageSettingG.splitCodePaths:", p.mPackageSettingG.splitCodePaths);
        }

        // ApplicationInfo
        if (p.applicationInfo != null) {
            p.applicationInfo.publicSourceDir = replacePath(p.applicationInfo.publicSourceDir, appDirOld, appDirNew);
            Logger.verbose(TAG, "p.applicationInfo.publicSourceDir:", new String[]{p.applicationInfo.publicSourceDir});

            p.applicationInfo.sourceDir = replacePath(p.applicationInfo.sourceDir, appDirOld, appDirNew);
            Logger.verbose(TAG, "p.applicationInfo.sourceDir:", new String[]{p.applicationInfo.sourceDir});

            // splitSourceDirs and splitPublicSourceDirs exist only from API 21, so they are
            // rewritten only on those versions.
            if(BuildCompat.isLollipopOrLater()) {
                replacePaths(p.applicationInfo.splitSourceDirs, appDirOld, appDirNew);
                Logger.verbose(TAG, "p.applicationInfo.splitSourceDirs:", p.applicationInfo.splitSourceDirs);

                replacePaths(p.applicationInfo.splitPublicSourceDirs, appDirOld, appDirNew);
                Logger.verbose(TAG, "p.applicationInfo.splitPublicSourceDirs:", p.applicationInfo.splitPublicSourceDirs);
            }
            // splitNames exists only from API 26. It holds names rather than paths, so replacement
            // changes an entry only if it happens to contain the old directory string.
            if (BuildCompat.isOreoOrLater()) {
                replacePaths(p.applicationInfo.splitNames, appDirOld, appDirNew);
                Logger.verbose(TAG, "p.applicationInfo.splitNames:", p.applicationInfo.splitNames);
            }
        }
    }

    /**
     * Rebuilds the cached label and icon files from the package's ApplicationInfo, queried through
     * PackageQuery with flags 0 and user 0. An empty label falls back to the package name. Errors
     * while writing the files are only logged.
     */
    private void updateLabelAndIcon(PackageG pkg) {
        PackageManager pm = ClientContext.get().getPackageManager();

        ApplicationInfo applicationInfo = PackageQuery.getInstance().getApplicationInfo(pkg.packageName, 0, 0);
        String label = applicationInfo.loadLabel(pm).toString();
        if(TextUtils.isEmpty(label)) {
            label = applicationInfo.packageName;
        }
        Drawable icon = applicationInfo.loadIcon(pm);

        // ensureParentDirs creates the label file's directories before the write.
        GFile labelFile = AppPathProvider.getLabelFile(pkg.packageName).ensureParentDirs();
        try {
            // save label to file
            FileUtils.writeBytes(label.getBytes(), labelFile);

            // save drawable to file
            Bitmap bitmap = ImageUtils.toBitmap(icon);
            ImageUtils.save(AppPathProvider.getIconFile(pkg.packageName), bitmap);
        } catch (Exception e) {
            Logger.error(TAG, "update " + pkg.packageName + " label and icon failed", e);
        }
    }
    /**
     * both folder and files
     */
    private void copyFilesRecursively(String path, ContentResolver resolver, Uri targetUri) {
        // Walks a directory depth first and sends each regular file to the provider on its own.
        // Directories themselves are never sent, and a directory whose listing returns null is
        // skipped.
        File file = new File(path);
        if(file.isDirectory()) {
            File[] children = file.listFiles();
            if(children != null) {
                for (File child : children) {
                    copyFilesRecursively(child.getAbsolutePath(), resolver, targetUri);
                }
            }
        } else {
            copyFileToProvider(path, resolver, targetUri);
        }
    }
    /**
     * Streams one file to the provider through a pipe. A new thread writes the file in 1 KB chunks
     * into the write end while this thread hands the read end to the provider call, so the two run
     * at the same time. Any failure is rethrown as IllegalStateException.
     */
    private void copyFileToProvider(final String path, ContentResolver resolver, Uri targetUri) {
        try {
            // Element 0 is the read end, which goes to the provider. Element 1 is the write end,
            // which the copy thread fills.
            ParcelFileDescriptor[] pfds = ParcelFileDescriptor.createPipe();
            final ParcelFileDescriptor.AutoCloseOutputStream pipeInOut = new ParcelFileDescriptor.AutoCloseOutputStream(pfds[1]);
            new Thread() {
                @Override
                public void run() {
                    FileInputStream in = null;
                    try {
                        File apk = new File(path);

                        in = new FileInputStream(apk);
                        int readCount = 0;
                        byte[] data = new byte[1024];
                        // read returns -1 at end of file, which ends the loop. Each chunk is
                        // written with its actual length.
                        while ((readCount = in.read(data)) > 0) {
                            pipeInOut.write(data, 0, readCount);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "copy:" + path + "; exception", e);
                    } finally {
                        try {
                            in.close();
                        } catch (Exception ignore) { }
                        // close the write end so the reader sees the end of the data
                        try {
                            pipeInOut.close();
                        } catch (Exception ignore) { }
                    }
                }
            }.start();

            Bundle params = new Bundle();
            // The provider gets the path relative to the apps directory. For example, apps dir
            // "/A" and path "/A/pkg/base.apk" give "/pkg/base.apk".
            String filename = path.replace(AppPathProvider.getAppsDir().getAbsolutePath(), "").trim();
            params.putString(".file_name", filename);
            params.putParcelable(".pfd", pfds[0]);

            Logger.debug(TAG, "to call provider");
            // This blocks until the provider returns. The provider must drain the pipe while the
            // copy thread writes, or the writer stalls once the pipe buffer is full.
            resolver.call(targetUri, "md_targetApiUpgrade2CopyFiles", null, params);
            Logger.debug(TAG, "abi upgrade copy " + path + " success");
        } catch (Exception e) {
            Logger.error(TAG, " abi upgrade copy " + path + " failed", e);
            // The failure ends the package's upgrade, so its paths are not moved to the copy.
            throw new IllegalStateException("abi upgrade copy " + path + " failed", e);
        }
    }




    /**
     * Reads the archive with flags 0 and builds an ApkInfo with its label, icon and split state.
     * It then runs doInstall while holding a lock tied to the package's progress object. A null
     * archive info gives a failure result without touching any state. A Throwable from doInstall
     * is reported and rethrown, so no listener hears a result in that case.
     */
    @Override
    public InstallResult installPackage(final String sourceDir, final int flags) {
        final ClientContext clientContext = ClientContext.get();

        final PackageManager pm = clientContext.getPackageManager();

        final PackageInfo packageInfo = pm.getPackageArchiveInfo(sourceDir, 0);

        Logger.verbose(TAG, "installPackageAsFirstUser pkgInfo: ", packageInfo);

        if (packageInfo != null) {
            ApplicationInfo info = packageInfo.applicationInfo;
            // Archive info from the package manager has no source location. Setting both fields
            // lets getApplicationLabel and the icon fallback load resources from the archive
            // itself.
            info.sourceDir = sourceDir;
            info.publicSourceDir = sourceDir;
            String name = pm.getApplicationLabel(info).toString();
            if(TextUtils.isEmpty(name)) {
                name = info.packageName;
            }
            String packageName = info.packageName;

            Drawable icon = null;
            try {
                // It prefers the icon of the same package as installed on the host. If that lookup
                // fails or gives null, it loads the icon from the archive.
                icon = pm.getApplicationIcon(info.packageName);
            } catch (Exception ignore) { }
            if (icon == null) {
                icon = pm.getApplicationIcon(info);
            }
            Bitmap bitmap = ImageUtils.toBitmap(icon);

            final ApkInfo apk = new ApkInfo(name, packageName, sourceDir);
            apk.icon = bitmap;
            // isSplitApk looks at the host-installed package of that name, not at the archive
            // being installed.
            apk.splitApk = isSplitApk(pm, packageName);

            Logger.infoFormat(TAG, "install apkInfo: %s", apk);

            GInstallProgress progress;
            synchronized (INSTALL_LOCK) {
                progress = installProgresses.get(apk.packageName);
                if (progress == null) {
                    progress = new GInstallProgress();
                    progress.setPkgName(apk.packageName);
                    installProgresses.put(apk.packageName, progress);
                }
            }
            // The lock object is the name string held by the shared progress object, so installs
            // that received the same progress wait for each other here.
            synchronized (progress.getPkgName()) {
                InstallSession session = new InstallSession(apk, flags, progress);
                try {
                    doInstall(session, true);
                } catch (Throwable e) {
                    Logger.error(TAG, "install ", e);
                    BugReporterProxy.getInstance().reportCrash(e, apk.packageName, clientContext.getProcessName(), "INSTALL_FAILED", null);
                    throw e;
                }
                // The listener is told asynchronously, while the caller gets the same result
                // object directly.
                notifyInstallResult(session.result);
                return session.result;
            }
        } else {
            return InstallResult.makeFailure("not a valid apk " + sourceDir);
        }
    }

    /**
     * Returns false before API 21, when the host has no package by that name, or when the host
     * copy has no split source dirs.
     */
    private boolean isSplitApk(PackageManager pm, String packageName) {
        if(BuildCompat.isLollipopOrLater()) {
            try {
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                return pkgInfo.applicationInfo.splitSourceDirs != null
                        && pkgInfo.applicationInfo.splitSourceDirs.length > 0;
            } catch (Throwable ignore) {
                return false;
            }
        } else {
            return false;
        }
    }



    /**
     * Runs the listener call on a new thread so a slow or dead listener cannot block the install.
     * The field is read again inside the thread because it may have been cleared in the meantime.
     */
    private void notifyStartInstall(final ApkInfo apkInfo, int userId, int installType) {
        if (packageChangeListener != null) {
            new Thread() {
                @Override
                public void run() {
                    IPackageChangeListener listener = packageChangeListener;
                    if (listener != null) {
                        try {
                            // 1 normal install; 2 update
                            listener.onPackageChanged(apkInfo, installType, userId);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyStartInstall", e);
                        }
                    }
                }
            }.start();
        }
    }
    /**
     * Posts the final InstallResult to the change listener on its own thread. A failing call is
     * only logged.
     */
    private void notifyInstallResult(final InstallResult result) {
        if (packageChangeListener != null) {
            new Thread() {
                @Override
                public void run() {
                    IPackageChangeListener listener = packageChangeListener;
                    if (listener != null) {
                        try {
                            listener.onInstallFinished(result);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyStartInstall", e);
                        }
                    }
                }
            }.start();
        }
    }
    /**
     * Tells the change listener on a new thread that the package's status changed after an
     * uninstall. doInstall and uninstallPackageFully pass VUSER_ALL as the user.
     */
    private void notifyUninstallFinished(final String pkgName, final int userId) {
        if (packageChangeListener != null) {
            new Thread() {
                @Override
                public void run() {
                    IPackageChangeListener listener = packageChangeListener;
                    if (listener != null) {
                        try {
                            listener.onPackageStatus(pkgName, userId);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyFinishUninstall", e);
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * Runs the install steps in a fixed order and checks isFinished after each one. The first step
     * that fails or finishes early stops the rest, leaving the reason in session.result. Each step
     * first sets the progress band it reports into. Observers are told only when notify is true
     * and every step has passed.
     */
    private void doInstall(InstallSession session, boolean notify) {
        session.beginSession("installPackageAsFirstUser performance", 0);
        // The checks band runs from 0 to 0.05, with 10 * 1000 as its time argument.
        session.progress.setProgresses(0f, 0.05f, 10 * 1000);
        // This can end the session at once. SKIP_IF_EXIST finishes without error, and
        // TERMINATE_IF_EXIST or a missing UPDATE_IF_EXIST finishes with an error.
        checkExistingPackage(session);
        if (session.isFinished()) {
            return;
        }

        Logger.verbose(TAG, "installPackageAsFirstUser path: ", session.apkInfo.apkPath,
                " dependsSystem:", session.hasFlag(AppFlags.DEPEND_SYSTEM_IF_EXIST));

        // The listener hears that the install started before parsing, so it also sees starts that
        // later fail.
        notifyInstallBegin(session);
        parsePackage(session);
        if (session.isFinished()) {
            return;
        }
        Logger.debugFormat(TAG, "pkg:%s versionName:%s versionCode:%s",
                session.parsedPackage.packageName, session.parsedPackage.mVersionName, session.parsedPackage.mVersionCode);
        session.logStep("install(" + session.apkInfo.packageName + ") parse package OK using: ");


        calcNeededFiles(session);
        if (session.isFinished()) {
            return;
        }
        session.logStep("install(" + session.apkInfo.packageName + ") calc needed files OK using: ");


        // Progress bands are: 0–0.05 checks, 0.05–end libraries, end–0.4 file copy, 0.4–0.9 oat,
        // 0.9–0.95 save, and 1 when done. Without dependSystem the library band stops at 0.15;
        // with it the band runs to 0.4, because nothing is copied afterwards.
        float end = session.dependSystem ? 0.4f : 0.15f;
        session.progress.setProgresses(0.05f, end, 20 * 1000);
        copyLibraries(session);
        if (session.isFinished()) {
            return;
        }
        session.logStep("install(" + session.apkInfo.packageName + ") copy libraries OK using: ");


        session.progress.setProgresses(end, 0.4f, 0);
        copyFiles(session, end, 0.4f);
        if (session.isFinished()) {
            return;
        }
        session.logStep("install(" + session.apkInfo.packageName + ") copy files OK using: ");


        // The oat step's expected time grows with dex size, with a floor of 60 * 1000. For
        // example, 48,000,000 bytes gives 80,000, while 12,000,000 gives 20,000, which is raised
        // to 60,000. dexSize is already doubled when a secondary ABI exists.
        long buildOatTime = session.dexSize / 600;
        if (buildOatTime < 60 * 1000) {
            buildOatTime = 60 * 1000;
        }
        session.progress.setProgresses(0.4f, 0.9f, buildOatTime);
        generateOat(session);
        if (session.isFinished()) {
            return;
        }
        session.logStep("install(" + session.apkInfo.packageName + ") generate oat-files OK using: ");


        session.progress.setProgresses(0.9f, 0.95f, 10 * 1000);
        savePackageInfo(session);
        // This runs even if savePackageInfo failed. Its own errors are only logged and never
        // finish the session, so the check below reflects savePackageInfo alone.
        saveIconAndLabel(session);
        if (session.isFinished()) {
            return;
        }
        session.logStep("install(" + session.apkInfo.packageName + ") save package OK using: ");

        // Progress is pinned at 1 before observers are notified and the session is marked
        // successful.
        session.progress.setProgresses(1f, 1f, 0);
        if(notify) {
            // VUSER_ALL makes observers receive both onPackageInstalled and
            // onPackageInstalledAsUser for user 0.
            notifyPackageAdded(session.parsedPackage.mPackageSettingG, GaiaUserHandle.VUSER_ALL);
        }
        session.finishSuccess();
    }

    /**
     * Records any already-registered package of the same name. When one exists, the flags decide
     * in this order: SKIP_IF_EXIST ends the session marked as an update, TERMINATE_IF_EXIST fails
     * it, no UPDATE_IF_EXIST fails it, and otherwise the install goes on as an update.
     */
    private void checkExistingPackage(InstallSession session) {
        session.existingPackage = packageRegistry.getPackage(session.apkInfo.packageName);
        if (session.existingPackage != null) {
            if (session.hasFlag(AppFlags.SKIP_IF_EXIST)) {
                session.result.update = true;
                session.markFinished();
                return;
            }
            if (session.hasFlag(AppFlags.TERMINATE_IF_EXIST)) {
                session.failWith("Not allowed to update the package due to flag TERMINATE_IF_EXIST.");
                return;
            } else if (!session.hasFlag(AppFlags.UPDATE_IF_EXIST)) {
                // No return is needed here, because the if-else chain ends and the method returns.
                // doInstall then sees the finished session.
                session.failWith("Not allowed to update the package due to no flag UPDATE_IF_EXIST.");
            } else {
                session.result.update = true;
            }
        }
    }

    /**
     * Checks that the apk path names an existing regular file and parses it. It then applies the
     * version and name checks, picks the ABI helper and the helper provider URI, starts the 64-bit
     * helper when needed, and prepares the install directories. A parser exception is only logged;
     * the null check that follows turns it into a failure.
     */
    private void parsePackage(InstallSession session) {
        String path = session.apkInfo.apkPath;

        if (path == null) {
            session.failWith("path = NULL");
            return;
        }
        session.apkFile = new File(path);
        if (!session.apkFile.exists() || !session.apkFile.isFile()) {
            session.failWith("Package File is not exist.");
            return;
        }

        try {
            session.parsedPackage = PackageParserG.parse(session.apkInfo);
        } catch (Throwable e) {
            Logger.verbose(TAG, e);
        }
        if (session.parsedPackage == null || session.parsedPackage.packageName == null) {
            session.failWith("Unable to parse the package(" + session.apkInfo.apkPath + ").");
            return;
        }

        // With COMPARE_VERSION set, the new versionCode must be strictly greater. An existing 10
        // against a new 10 fails, and against 11 it passes.
        if (session.existingPackage != null && session.hasFlag(AppFlags.COMPARE_VERSION)
                && session.existingPackage.mVersionCode >= session.parsedPackage.mVersionCode) {
            session.failWith("Not allowed to update the package due to lower versionCode newVersion: "
                    + session.parsedPackage.mVersionCode + " oldVersion:" + session.existingPackage.mVersionCode);
            return;
        }
        // apkInfo.packageName came from the platform's archive info, and it must match the name
        // this parser read.
        if (!session.apkInfo.packageName.equals(session.parsedPackage.packageName)) {
            session.failWith("Weird inconsistent packageName('" + session.apkInfo.packageName
                    + "' vs '" + session.parsedPackage.packageName + "') for package: "
                    + session.apkInfo.apkPath);
            return;
        }

        // Set abi
        session.abiHelper = NativeLibraryHelperCompat.createAbiHelper(session.parsedPackage.packageName, session.apkInfo);
        session.resolver = ClientContext.get().getContext().getContentResolver();
        session.helperUri = InstallTasks.getProviderUri(session.parsedPackage.packageName, session.abiHelper.getSupportedAbis());

        // A missing provider URI is tolerated only for package names PackageNameChecker accepts.
        // On failure the result's packageName is overwritten with the display name.
        if(session.helperUri == null && !PackageNameChecker.canInstallWithoutHelper(session.parsedPackage.packageName)) {
            session.failWith("helper not been installed");
            session.result.packageName = session.apkInfo.name;
            return;
        }

        // Ensure helper task to run
        if(NativeLibraryHelperCompat.needsHelper64(session.abiHelper.getSupportedAbis())) {
            ClientPackageManager pm = ClientPackageManager.getInstance();
            if (pm.isPackageInstalled("com.parallelapps.dualappspro.helper64")) {
                ProcessControl.call(GaiaConstants.getProcessTaskManagerProviderName64(), ".ensure_helper_run_1",
                        null, null);
            }
        }

        // prepareInstallDirs records its own failure in the session, so returning here simply ends
        // parsePackage.
        if(!prepareInstallDirs(session)) {
            return;
        }
    }

    /**
     * Returns false only when the package's ABIs need the 64-bit helper and that helper package is
     * not installed; every other case returns true.
     */
    private boolean isAbiHelperReady(InstallSession session) {
        if (NativeLibraryHelperCompat.needsHelper64(session.abiHelper.getSupportedAbis())) {
            ClientPackageManager pm = ClientPackageManager.getInstance();
            if (pm.isPackageInstalled("com.parallelapps.dualappspro.helper64")) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * For an update, it first stops the running app for all users and deletes its local app
     * directory. It then recreates that directory and asks the helper for the app, lib and
     * base-apk locations. A negative result code fails with the helper's message, and any
     * exception from the call fails the session as well.
     */
    private boolean prepareInstallDirs(InstallSession session) {
        // An update replaces the old files only once the new package has passed its checks.
        if (session.result.update) {
            ActivityManagerService.get().killAppByPkg(session.apkInfo.packageName, GaiaUserHandle.VUSER_ALL);
            FileUtils.delete(AppPathProvider.getAppDir(session.apkInfo.packageName));
        }
        // 创建应用的根目录
        try {
            // 0755 is octal: the owner can read, write and enter the directory, and others can
            // read and enter it.
            FileUtils.mkdirs(AppPathProvider.getAppDir(session.parsedPackage.packageName), 0755);
        } catch (IOException e) {
            Logger.error(TAG, "mkdirs failed", e);
            session.failWith("mkdirs failed");
            BugReporterProxy.getInstance().reportCrash(new RuntimeException("mkdirs failed", e),
                    session.parsedPackage.packageName, "supervisor", "INSTALL_FAIL", null);
            return false;
        }

        Logger.debug(TAG, "enter chkInstallEnsureAppDirFileExist");
        // 通过帮助app创建应用根目录和lib目录
        Bundle params = new Bundle();
        params.putString(".pkg_name", session.parsedPackage.packageName);
        params.putString(".primary_abi_dir", session.abiHelper.getPrimaryAbiDirName());
        try {
            Bundle result = session.resolver.call(session.helperUri, "md_install2EnsureTargetPath",
                    null, params);

            if (result.getInt(".result.code") < 0) {
                session.failWith(result.getString(".error.msg"));
                return false;
            }

            // These locations set where calcNeededFiles copies to and what savePackageInfo stores
            // as the apk and lib paths.
            session.appDir = result.getString(".app_dir");
            session.libDir = result.getString(".lib_dir");
            session.baseApkPath = result.getString(".base_apk_dir");
            return true;
        } catch (Exception e) {
            session.failWith("helper can not been start by other");
            return false;
        }
    }

    /**
     * prepare to copy files, precompile files
     * @param session
     */
    private void calcNeededFiles(InstallSession session) {

        // Decides whether the package will run from the host's files in place (dependSystem) or
        // from copies. It then builds the copy map, the list of files to compile, and the size
        // totals, and installs the shared libraries the package uses.
        final boolean isLollipopOrLater = BuildCompat.isLollipopOrLater();
        boolean hasDex = DexUtils.hasDex(session.apkInfo);
        final boolean installed = ClientContext.get().isInstalledOnHost(session.parsedPackage.packageName);

        session.hasExtDex = false;
        // Reuse is considered only when the flag is set and the host already has this package
        // installed.
        session.dependSystem = session.hasFlag(AppFlags.DEPEND_SYSTEM_IF_EXIST) && installed;
        Logger.debugFormat(TAG, "chkDexExist: %s", hasDex);

        OatLocator dexOat = null;
        if(session.dependSystem) {
            dexOat = OatLocator.locate(session.apkFile);
            // Reuse also needs oat files for the primary ABI and, if there is one, the secondary
            // ABI. Otherwise the plan falls back to copying.
            if(!hasDexForAbi(dexOat, session.abiHelper)) {
                session.dependSystem = false;
            }
        }

        // If the archive has no dex and the host files are not being reused, classes must come
        // from pre-optimized output. If there is none, the install fails.
        if(!hasDex && !session.dependSystem) {
            if (dexOat == null) {
                dexOat = OatLocator.locate(session.apkFile);
            }
            if (!dexOat.hasClasses()) {

                String error = "No classes found in any readable file for pre-optimized app(" +
                        session.apkInfo.name + ").";
                session.failWith(error);
                BugReporterProxy.getInstance().reportCrash(new RuntimeException(error), session.parsedPackage.packageName, "supervisor", "INSTALL", null);
                return;
            } else {
                // When oat files exist for every ABI, this switches to reuse even without the
                // DEPEND_SYSTEM_IF_EXIST flag.
                if (hasDexForAbi(dexOat, session.abiHelper)) {
                    session.dependSystem = true;
                } else {
                    if (isLollipopOrLater) {
                        Bundle params = new Bundle();
                        params.putString(".pkg_name", session.parsedPackage.packageName);
                        params.putString(".nearest_oat", dexOat.getNearestOat().getAbsolutePath());
                        // On API 21 and later the helper is asked to produce an extra dex from the
                        // nearest oat file. It reports whether one exists and where it is.
                        Bundle result = session.resolver.call(session.helperUri, "md_install2ExtDex", null, params);
                        if (result.getInt(".result.code") < 0) {
                            Logger.debug(TAG, "install ext dex failed");
                            session.failWith("install ext dex failed");
                            return;
                        }
                        session.hasExtDex = result.getBoolean(".has_ext_dex");
                        session.extDexPath = result.getString(".ext_dex_path");
                    } else {
                        String error = "Can not get classes from any readable file for pre-optimized app(" +
                                session.apkInfo.name + ").";
                        session.failWith(error);
                        BugReporterProxy.getInstance().reportCrash(new RuntimeException(error), session.parsedPackage.packageName, "supervisor", "INSTALL", null);
                        return;
                    }
                }
            }
        }

        // All planning fields are reset here, so nothing from an earlier step leaks into the plan.
        session.targetSplitPaths = null;
        session.srcToDstMap = new HashMap<>();

        session.totalSize = 0;
        session.dexFiles = new LinkedList<>();
        session.dexSize = 0L;
        // Normal path: the base apk is copied to baseApkPath and each existing split into appDir.
        // Only archives that contain dex are queued for compilation, and totalSize sums every
        // copied file for copy progress.
        if (!session.dependSystem) {
            // calc base needed files
            session.targetSplitPaths = new LinkedList<>();
            // The base apk is copied to the base-apk path the helper returned.
            session.srcToDstMap.put(session.apkFile.getAbsolutePath(), session.baseApkPath);
            session.totalSize += session.apkFile.length();
            if (DexUtils.containsDex(session.apkFile)) {
                session.dexFiles.add(session.baseApkPath);
                session.dexSize += session.apkFile.length();
            }
            if (session.parsedPackage.splitCodePaths != null) {
                for (String splitPath : session.parsedPackage.splitCodePaths) {
                    File splitFile = new File(splitPath);
                    // Split paths that are missing or are directories are skipped entirely. They
                    // are neither copied nor listed in targetSplitPaths.
                    if (splitFile.exists() && !splitFile.isDirectory()) {
                        File dst = new File(new File(session.appDir), splitFile.getName());
                        session.targetSplitPaths.add(dst.getAbsolutePath());
                        session.srcToDstMap.put(splitPath, dst.getAbsolutePath());
                        // totalSize counts every copied file, while dexSize counts only archives
                        // with dex. For example, a 30 MB base with dex and a 5 MB split without it
                        // give totalSize 35 MB and dexSize 30 MB.
                        session.totalSize += splitFile.length();
                        if(DexUtils.containsDex(splitFile)) {
                            session.dexFiles.add(dst.getAbsolutePath());
                            session.dexSize += splitFile.length();
                        }
                    }
                }
            }
            if(session.hasExtDex) {
                File extDex = new File(session.extDexPath);
                // The extra dex is compiled in place, so it adds to dexSize but gets no copy
                // entry.
                session.dexFiles.add(extDex.getAbsolutePath());
                session.dexSize += extDex.length();
            }
        } else {
            // Reuse path: the package runs from the host's files in place. baseApkPath becomes the
            // source path, splits keep their source paths, and nothing is copied or compiled.
            session.baseApkPath = session.apkFile.getAbsolutePath();
            if (session.parsedPackage.splitCodePaths != null) {
                // Arrays.asList gives a fixed-size list backed by the parsed array.
                // savePackageInfo only reads it into new arrays.
                session.targetSplitPaths = Arrays.asList(session.parsedPackage.splitCodePaths);
            } else {
                session.targetSplitPaths = new LinkedList<>();
            }
        }

        // 检查导入库
        if (session.parsedPackage.usesLibraries != null) {
            // Each declared library is installed in turn, and the first failure stops the loop. A
            // full disk is reported as such, while any other error is also sent as a crash report.
            for (String library : session.parsedPackage.usesLibraries) {
                try {
                    GuestPackageManager.installUsesLibrary(library);
                } catch (DiskNoSpaceException e) {
                    Logger.error(TAG, "No enough space left on disk.", e);
                    session.failWith("No enough space left on disk.");
                    return;
                } catch (Throwable e) {
                    String error = "install used library(" + library + ") failed";
                    Logger.error(TAG, error, e);
                    session.failWith(error);
                    BugReporterProxy.getInstance().reportCrash(new RuntimeException(error, e),
                            session.parsedPackage.packageName, "supervisor", "INSTALL", null);
                    return;
                }
            }
        }

        // With a secondary ABI every dex is compiled twice, so the size used for the oat time
        // estimate doubles. 30 MB becomes 60 MB, which gives 100,000 in doInstall.
        if(session.abiHelper.getSecondaryAbi() != null) {
            session.dexSize *= 2;
        }

        Logger.infoFormat(TAG, "package(%s) dependSystem=%s hasExtDex=%s, dexFiles: %s",
                    session.parsedPackage.packageName, session.dependSystem,
                session.hasExtDex, session.dexFiles);
        return;
    }

    /**
     * Asks the helper to copy the native libraries chosen by the ABI helper into libDir. A
     * negative code fails the session and files a crash report.
     */
    private void copyLibraries(InstallSession session) {
        Bundle copyParams = new Bundle();
        copyParams.putParcelable(".abi_helper", session.abiHelper);
        copyParams.putString(".target_dir", session.libDir);
        Bundle copyResult = session.resolver.call(session.helperUri, "md_install2CopyLibs",
                null, copyParams);

        int code = copyResult.getInt(".result.code");
        String errorMsg = copyResult.getString(".error.msg");

        if (code < 0) {
            session.failWith(errorMsg);
            BugReporterProxy.getInstance().reportCrash(new RuntimeException(errorMsg),
                    session.parsedPackage.packageName, "supervisor", "INSTALL_FAIL",
                    null);
            return;
        }
    }

    /**
     * Sends the whole copy plan to the helper in one call. srcs and dst are built from the same
     * map walk, so entry i of one pairs with entry i of the other. The helper gets the progress
     * object, the band limits and the byte total for reporting. An empty map, as when reusing the
     * host's files, sends nothing.
     */
    private void copyFiles(InstallSession session, float start, float end) {

        if(session.srcToDstMap != null && !session.srcToDstMap.isEmpty()) {
            Bundle copyParams = new Bundle();
            ArrayList<String> srcFiles = new ArrayList<>();
            ArrayList<String> dstFiles = new ArrayList<>();
            for(Map.Entry<String, String> pair : session.srcToDstMap.entrySet()) {
                srcFiles.add(pair.getKey());
                dstFiles.add(pair.getValue());
            }
            copyParams.putStringArrayList(".srcs", srcFiles);
            copyParams.putStringArrayList(".dst", dstFiles);
            copyParams.putFloat(".beg", start);
            copyParams.putFloat(".end", end);
            copyParams.putParcelable(".progress", session.progress);
            copyParams.putLong(".total", session.totalSize);
            Bundle copyResult = session.resolver.call(session.helperUri, "md_install2CopyFiles",
                    null, copyParams);
            if (copyResult.getInt(".result.code") < 0) {
                session.failWith(copyResult.getString(".error.msg"));
                return;
            }
        }
    }

    /**
     * Always calls the helper, even when dexFiles is empty. It passes the ABI helper so the dex
     * files are compiled for the chosen ABIs.
     */
    private void generateOat(InstallSession session) {
        Bundle oatParams = new Bundle();
        oatParams.putString(".pkg_name", session.parsedPackage.packageName);
        oatParams.putParcelable(".abi_helper", session.abiHelper);
        oatParams.putStringArrayList(".dex_files", new ArrayList<>(session.dexFiles));
        Bundle oatResult = session.resolver.call(session.helperUri, "md_install2Oat", null,
                oatParams);
        if (oatResult.getInt(".result.code") < 0) {
            session.failWith(oatResult.getString(".error.msg"));
            return;
        }
    }

    /**
     * Stores the label and icon that installPackage took from the archive. Failures are only
     * logged and never fail the install.
     */
    private void saveIconAndLabel(InstallSession session) {
        try {
            // save label to file
            GFile labelFile = AppPathProvider.getLabelFile(session.parsedPackage.packageName).ensureParentDirs();
            FileUtils.writeBytes(session.apkInfo.name.getBytes(), labelFile);

            // save drawable to file
            GFile iconFile = AppPathProvider.getIconFile(session.parsedPackage.packageName);
            ImageUtils.save(iconFile, session.apkInfo.icon);
        } catch (Exception e) {
            Logger.error(TAG, "save icon or label failed: packageName=" + session.parsedPackage.packageName, e);
        }
    }

    /**
     * Builds and persists the package's setting. An update reuses the existing setting, keeping
     * its user state and first install time, and releases the old package from the store. A new
     * install creates a setting with its first install time and a user state for the session's
     * user only. Either way, paths, ABIs, reuse flags, app id and canonical dex paths are then
     * filled in before saving.
     */
    private void savePackageInfo(InstallSession session) {
        // The package and its setting each get their own array built from the same list.
        session.parsedPackage.splitCodePaths = session.targetSplitPaths.toArray(
                new String[session.targetSplitPaths.size()]);
        PackageSettingG pkgSetting = null;
        if (session.existingPackage != null) {
            pkgSetting = session.existingPackage.mPackageSettingG;
            packageStore.releasePackage(session.existingPackage.packageName);
            pkgSetting.lastUpdateTime = session.startTime;
        } else {
            pkgSetting = new PackageSettingG();
            pkgSetting.firstInstallTime = session.startTime;
            pkgSetting.lastUpdateTime = session.startTime;
            // Only the session's user gets an initial state, and doInstall always passes user 0.
            pkgSetting.setUserState(session.userId, false, false, true);
        }
        session.parsedPackage.mPackageSettingG = pkgSetting;

        pkgSetting.splitCodePaths = session.targetSplitPaths.toArray(
                new String[session.targetSplitPaths.size()]);
        pkgSetting.packageName = session.parsedPackage.packageName;
        pkgSetting.apkPath = session.baseApkPath;
        pkgSetting.libPath = session.libDir;

        pkgSetting.primaryAbi = session.abiHelper.getPrimaryAbi();
        pkgSetting.supportedAbis = session.abiHelper.getSupportedAbis();
        pkgSetting.secondaryAbi = session.abiHelper.getSecondaryAbi();

        // A package starts running with its primary ABI.
        pkgSetting.runningAbi = pkgSetting.primaryAbi;
        pkgSetting.dependSystem = session.dependSystem;
        pkgSetting.useSystemApk = session.dependSystem;
        pkgSetting.useSystemOat = session.dependSystem;
        pkgSetting.hasDexExt = session.hasExtDex;
        // The allocator's virtual uid is then reduced to the app id through
        // GaiaUserHandle.getVappId.
        pkgSetting.appId = appIdAllocator.getVuid(session.parsedPackage);
        pkgSetting.appId = GaiaUserHandle.getVappId(pkgSetting.appId);

        // calc lib and dex canonical path
        pkgSetting.dexFilePaths = new String[session.dexFiles.size()];
        int dexCount = 0;
        for(String dex : session.dexFiles) {
            try {
                // getCanonicalPath resolves symbolic links and "." or ".." parts, so the stored
                // dex paths are absolute and unique.
                pkgSetting.dexFilePaths[dexCount ++] = new File(dex).getCanonicalPath();
            } catch (IOException e) {
                String error = "NEVER HAPPEN: calc canonical path of file(" + dex + ") failed";
                Logger.error(TAG, error, e);
                session.failWith(error);
                BugReporterProxy.getInstance().reportCrash(new RuntimeException(error, e), session.parsedPackage.packageName, "supervisor", "INSTALL", null);
                return;
            }
        }

        try {
            packageStore.savePackage(session.parsedPackage);
        } catch (IOException e) {
            // A full disk gets its own message; any other IOException fails with a generic save
            // error.
            if (e instanceof DiskNoSpaceException) {
                Logger.error(TAG, "No enough space left on disk.", e);
                session.failWith("No enough space left on disk.");
                return;
            } else {
                Logger.error(TAG, "Unable to save installed package info.", e);
                session.failWith("Unable to save installed package info.");
                return;
            }
        }
    }

    /**
     * Reports install type 2 for an update and 1 for a new install, always for user 0.
     */
    private void notifyInstallBegin(InstallSession session) {
        if(session.result.update) {
            notifyStartInstall(session.apkInfo, 0, 2);
        } else {
            notifyStartInstall(session.apkInfo, 0, 1);
        }
    }

    /**
     * Maps the copy listener's 0 to 1 fraction onto the band from begin to end. For example, begin
     * 0.15, end 0.4 and percent 0.5 give 0.275.
     */
    private void copyFileWithProgress(File srcFile, File dstFile, final GInstallProgress progress,
                                      final float begin, float end) throws IOException {
        final float range = end - begin;
        FileUtils.copyFile(srcFile, dstFile, new ProgressListener() {
            @Override
            public void onProgress(float percent) {
                progress.setProgress(begin + range * percent);
            }
        });
    }




    /*********************************************************
     * extension methods
     ********************************************************/

    private static class InstallSession {
        /**
         * Holds the state of one install run, filled in step by step by doInstall's helpers.
         * result is created in beginSession, which must run before any other method that touches
         * it.
         */
        private InstallResult               result;
        public final ApkInfo                   apkInfo;
        public final int                       flags;
        public final GInstallProgress             progress;
        /**
         * Set by markFinished, finishSuccess and failWith; doInstall stops at the first check that
         * finds it true.
         */
        private boolean                     finished;
        private StopWatch                   trace;
        /**
         * Taken when the session begins, and written as the first install time and last update
         * time.
         */
        private long                        startTime;

        /**
         * Always 0 as set by doInstall through beginSession.
         */
        public int                             userId;
        public File                            apkFile;
        public ContentResolver resolver;
        public NativeLibraryHelperCompat.ABIHelper abiHelper;
        public PackageG parsedPackage;
        public PackageG existingPackage;
        public Uri helperUri;
        public String baseApkPath;
        public String appDir;
        public String libDir;
        /**
         * Final split locations: the copy destinations normally, or the host's split paths when
         * reusing.
         */
        public List<String> targetSplitPaths;
        public long totalSize;
        /**
         * Maps each source file to its copy destination. It stays empty when the host's files are
         * reused.
         */
        public Map<String, String> srcToDstMap;
        public List<String> dexFiles;
        /**
         * Byte size of the archives to compile, doubled when a secondary ABI exists. It is used
         * only for the oat time estimate.
         */
        public long dexSize;
        /**
         * True when the package runs from the host's apk and oat files; savePackageInfo copies it
         * into three setting flags.
         */
        public boolean dependSystem;
        public boolean hasExtDex;
        public String extDexPath;

        public InstallSession(ApkInfo apkInfo, int flags, GInstallProgress progress) {
            this.apkInfo = apkInfo;
            this.flags = flags;
            this.progress = progress;
        }

        /**
         * Resets the result, the finished flag and the user, and starts the stopwatch that logStep
         * restarts after each step.
         */
        private void beginSession(String message, int userId) {
            result = new InstallResult();
            result.packageName = apkInfo.packageName;
            finished = false;
            this.userId = userId;
            trace = new StopWatch(message);
            startTime = System.currentTimeMillis();
            trace.start();
        }

        public void markFinished() {
            finished = true;
        }
        public boolean isFinished() {
            return finished;
        }

        public void finishSuccess() {
            result.success = true;
            markFinished();
        }
        /**
         * Marks the session finished with an error and without success, so every later step in
         * doInstall is skipped.
         */
        public void failWith(String error) {
            result.error = error;
            markFinished();
            Logger.verbose(TAG, "install package(%s) failed: %s", new Object[]{result.packageName, result.error});
        }
        /**
         * Same as failWith but logs the throwable at error level.
         */
        public void failWithException(String error, Throwable e) {
            result.error = error;
            markFinished();
            Logger.error(TAG, error, e);
        }

        /**
         * True if any bit of the argument is set in flags. For example, with flags
         * DEPEND_SYSTEM_IF_EXIST | UPDATE_IF_EXIST, hasFlag(UPDATE_IF_EXIST) is true.
         */
        public boolean hasFlag(int bits) {
            return (bits & flags) != 0;
        }

        /**
         * stopAndRestart makes each logged time cover only the step since the previous log.
         */
        public void logStep(String message) {
            Logger.debug(TAG, trace.stopAndRestart(message).describe());
        }
    }


    /*********************************************************
     * operations on dex/oat
     *********************************************************/
    private static void optimizeDex(final File srcFile, final String dexFile, final String oatFile) {
        try {
            // .zip archives go through optimizeZip. Other files use optimizeDex on Lollipop and
            // later, or DexFile.loadDex with no flags before that. afterOptimize then checks the
            // result in every case.
            if(srcFile.getName().endsWith(".zip")) {
                NativeDexTools.optimizeZip(srcFile.getAbsolutePath(), dexFile, oatFile);
            } else {
                if(BuildCompat.isLollipopOrLater()) {
                    NativeDexTools.optimizeDex(srcFile.getAbsolutePath(), dexFile, oatFile);
                } else {
                    DexFile.loadDex(srcFile.getAbsolutePath(), dexFile, 0).close();
                }
            }
            NativeDexTools.afterOptimize(dexFile);
        } catch (Throwable e) {
            // Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original object is thrown. The declared return
        // type lets callers write "throw sneakyThrow(e)" so the compiler sees the statement end.
        throw (T) thrown;
    }

    /**
     * The primary ABI's oat is always required; the secondary ABI's oat is needed only when there
     * is a secondary ABI.
     */
    private boolean hasDexForAbi(OatLocator dex, NativeLibraryHelperCompat.ABIHelper abiHelper) {
        return dex.hasOatFor(abiHelper.getPrimaryAbiDirName())
                && (abiHelper.getSecondaryAbi() == null
                    || dex.hasOatFor(abiHelper.getSecondaryAbiDirName()));
    }


    /*********************************************************
     * operations on manage package-state
     ********************************************************/
    @Override
    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        // Adds an already-registered package for one more user and persists the settings. Returns
        // false when the user does not exist, the package is unknown, or it is already installed
        // for that user.
        if (!UserManagerService.get().exists(userId)) {
            return false;
        }
        PackageSettingG pkgSetting = packageRegistry.getPackageSetting(packageName);
        if (pkgSetting != null && !pkgSetting.isInstalled(userId)) {
            pkgSetting.setInstalled(userId, true);

            notifyPackageAdded(pkgSetting, userId);
            packageStore.writeSettings();
            return true;
        }
        return false;
    }
    /**
     * Removes an existing package for all users at once; returns false only when the package is
     * unknown.
     */
    @Override
    public synchronized boolean uninstallPackage(String packageName) {
        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        if (ps == null) {
            return false;
        }
        uninstallPackageFully(ps);
        return true;
    }
    /**
     * Removes the package for one user. If that user is the only one with it installed, the whole
     * package is removed. Otherwise the app is stopped for that user, the user's state is cleared
     * and saved, observers are told, and the user's data, external data and cache directories are
     * deleted.
     */
    @Override
    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        Logger.debugFormat(TAG, "uninstallPackageAsUser with pkg(%s) user(%d)", packageName, userId);
        if (!UserManagerService.get().exists(userId)) {
            return false;
        }
        PackageSettingG pkgSetting = packageRegistry.getPackageSetting(packageName);
        if (pkgSetting == null) {
            return false;
        }

        int[] installedUsers = this.getPackageInstalledUsers(packageName);
        Logger.debug(TAG, "installed userIds: " + Arrays.toString(installedUsers));
        if(!ArrayUtils.containsInt(installedUsers, userId)) {
            return false;
        }
        // Here the given user is confirmed to be among the installed users, so a length of 1 means
        // it is the last one.
        if(installedUsers.length == 1) {
            // uninstall globally
            uninstallPackageFully(pkgSetting);
        } else {
            // uninstall user only
            ActivityManagerService.get().killAppByPkg(packageName, userId);
            pkgSetting.setInstalled(userId, false);

            notifyPackageRemoved(pkgSetting, userId);
            packageStore.writeSettings();

            FileUtils.delete(AppPathProvider.getUserDataDir(userId, packageName));
            FileUtils.delete(AppPathProvider.getUserExternalDataDir(userId, packageName));

            FileUtils.delete(AppPathProvider.getUserCacheDir(userId, packageName));
        }
        return true;
    }

    /**
     * Observers hear the removal from the finally block, so they are told even if removing the
     * stored package throws.
     */
    private void uninstallPackageFully(PackageSettingG pkgSetting) {
        Logger.debugFormat(TAG, "uninstallPackageFully with pkg(%s)", pkgSetting.packageName);
        try {
            packageStore.removePackage(pkgSetting.packageName);
        } catch (Throwable e) {
            Logger.verbose(TAG, e);
        } finally {
            Logger.debug(TAG, "notify app uninstalled");
            notifyPackageRemoved(pkgSetting, GaiaUserHandle.VUSER_ALL);
            notifyUninstallFinished(pkgSetting.packageName, GaiaUserHandle.VUSER_ALL);
        }
    }


    /**
     * Checks each existing user's state for the package. An unknown package gives an empty array,
     * as does a package installed for no user.
     */
    @Override
    public int[] getPackageInstalledUsers(String packageName) {
        Logger.verbose(TAG, "getPackageInstalledUsers pkg:", packageName);
        PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
        Logger.verbose(TAG, "getPackageInstalledUsers setting:", packageSetting);
        if (packageSetting == null) {
            return new int[0];
        }
        IntList users = new IntList(5);
        int[] userIds = UserManagerService.get().getUserIds();
        Logger.verbose(TAG, "getPackageInstalledUsers userIds:", userIds);

        for (int id : userIds) {
            if (packageSetting.readUserState(id).installed) {
                users.add(id);
            }
        }
        int[] result = users.toArray();
        Logger.verbose(TAG, "getPackageInstalledUsers pkg:", packageName, " result:", result.length);
        return result;
    }

    /**
     * userId is not used; every registered package is returned, whatever its per-user state.
     */
    @Override
    public List<GuestAppInfo> getInstalledApps(int userId) {
        List<GuestAppInfo> apps = new ArrayList<>(this.getInstalledAppCount());
        for (PackageG p : packageRegistry.getPackages()) {
            PackageSettingG packageSetting = p.mPackageSettingG;

            GuestAppInfo info = packageSetting.getAppInfo();
            apps.add(info);
            Logger.debug(TAG, "installed app:" + info.toString());
        }
        return apps;
    }
    /**
     * Lists packages installed for the user. Bit 1 of flags also includes hidden packages; for
     * example, flags 0 leaves out any package hidden for that user.
     */
    @Override
    public List<GuestAppInfo> getInstalledAppsAsUser(int userId, int flags) {

        List<GuestAppInfo> apps = new ArrayList<>(this.getInstalledAppCount());
        for (PackageG p : packageRegistry.getPackages()) {
            PackageSettingG packageSetting = p.mPackageSettingG;
            boolean validInstalled = packageSetting.isInstalled(userId);
            if ((flags & 1) == 0) {
                // Exclude hidden packages
                validInstalled &= !packageSetting.isHidden(userId);
            }
            if(validInstalled) {
                apps.add(packageSetting.getAppInfo());
            }
        }
        return apps;
    }

    @Override
    public int getInstalledAppCount() {
        return packageRegistry.getPackageCount();
    }

    /*********************************************************
     * end operations on manage package-state
     ********************************************************/
    @Override
    public boolean isAppInstalled(String packageName) {
        // A null name gives false without querying the registry.
        return packageName != null && packageRegistry.hasPackage(packageName);
    }

    /**
     * False for a null name, an unknown user or an unknown package; otherwise it returns the
     * per-user installed state.
     */
    @Override
    public boolean isAppInstalledAsUser(int userId, String packageName) {
        if (packageName == null
                || !UserManagerService.get().exists(userId)) {
            return false;
        }
        PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
        if(packageSetting == null) {
            return false;
        }
        return packageSetting.isInstalled(userId);
    }

    /*********************************************************
     * package-listener
     ********************************************************/
    private void notifyPackageAdded(PackageSettingG ps, int userId) {
        // Calls each observer, then sends ACTION_PACKAGE_ADDED to all users and refreshes accounts
        // when the account service exists. With VUSER_ALL every observer gets both the global
        // callback and the user-0 callback; otherwise it gets only the per-user one.
        String pkgName = ps.packageName;

        int N = this.packageListeners.beginBroadcast();
        // N-- > 0 visits indexes N-1 down to 0. beginBroadcast must be matched by the
        // finishBroadcast below, and a RemoteException from one observer does not stop the others.
        while (N --> 0) {
            try {
                if(userId == GaiaUserHandle.VUSER_ALL) {
                    this.packageListeners.getBroadcastItem(N).onPackageInstalled(pkgName);
                    this.packageListeners.getBroadcastItem(N).onPackageInstalledAsUser(0, pkgName);
                } else {
                    this.packageListeners.getBroadcastItem(N).onPackageInstalledAsUser(userId, pkgName);
                }
            } catch (RemoteException e) {
                Logger.verbose(TAG, e);
            }
        }
        this.packageListeners.finishBroadcast();

        sendPackageAddedBroadcast(pkgName);
        if(AccountService.get() != null) {
            AccountService.get().refreshAccounts(null);
        } else {
            Logger.debug(TAG, "fuck GaiaAccountManagerService.get() is null");
        }
    }

    /**
     * Mirrors notifyPackageAdded for removal: observer callbacks first, then
     * ACTION_PACKAGE_REMOVED to all users, then an account refresh.
     */
    private void notifyPackageRemoved(PackageSettingG ps, int userId) {
        String pkgName = ps.packageName;

        int N = this.packageListeners.beginBroadcast();
        Logger.debug(TAG, "Hooked AMS: remote callback list num: " + N);
        // Same countdown over registered observers as in notifyPackageAdded; VUSER_ALL means
        // removed for every user.
        while (N --> 0) {
            try {
                if(userId == GaiaUserHandle.VUSER_ALL) {
                    this.packageListeners.getBroadcastItem(N).onPackageRemoved(pkgName);
                    this.packageListeners.getBroadcastItem(N).onPackageUninstalledAsUser(0, pkgName);
                } else {
                    this.packageListeners.getBroadcastItem(N).onPackageUninstalledAsUser(userId, pkgName);
                }
            } catch (RemoteException e) {
                Logger.verbose(TAG, e);
            }
        }
        this.packageListeners.finishBroadcast();

        sendPackageRemovedBroadcast(pkgName);
        AccountService.get().refreshAccounts(null);
    }

    /**
     * The data URI uses the "package:" scheme, the form the platform's package broadcasts carry.
     */
    private void sendPackageAddedBroadcast(String pkgName) {
        Intent addIntent = new Intent(Intent.ACTION_PACKAGE_ADDED);
        addIntent.setData(Uri.parse("package:" + pkgName));
        ActivityManagerService.get().sendBroadcastAsUser(addIntent, GaiaUserHandle.VUSER_ALL);
    }

    private void sendPackageRemovedBroadcast(String packageName) {
        Intent addIntent = new Intent(Intent.ACTION_PACKAGE_REMOVED);
        addIntent.setData(Uri.parse("package:" + packageName));
        ActivityManagerService.get().sendBroadcastAsUser(addIntent, GaiaUserHandle.VUSER_ALL);
    }

    /**
     * Failures to register are only logged, so the caller never sees an exception.
     */
    @Override
    public void registerObserver(IPackageObserver ob) {
        try {
            this.packageListeners.register(ob);
        } catch (Throwable e) {
            Logger.verbose(TAG, e);
        }
    }

    @Override
    public void unregisterObserver(IPackageObserver ob) {
        try {
            this.packageListeners.unregister(ob);
        } catch (Throwable e) {
            Logger.verbose(TAG, e);
        }
    }

    /*********************************************************
     * end package-listener
     ********************************************************/

    @Override
    public GInstallProgress getInstallProgress(String packageName) {
        GInstallProgress progress = installProgresses.get(packageName);
        Logger.debugFormat(TAG, "install(%s) progress: %s", packageName, progress);
        return progress;
    }

    /**
     * Replaces any earlier listener; passing null clears it and sets up nothing else. The death
     * link is tied to this listener only.
     */
    @Override
    public void setPackageChangeListener(final IPackageChangeListener listener) {
        packageChangeListener = listener;
        if (listener == null) {
            return;
        }
        try {
            listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // When the listener's process dies, the link is dropped and the field is
                    // cleared, unless another listener has taken its place, so later
                    // notifications start no thread.
                    listener.asBinder().unlinkToDeath(this, 0);
                    // The check keeps a newer listener set after this one from being cleared.
                    if (packageChangeListener == listener) {
                        packageChangeListener = null;
                    }
                }
            }, 0);
        } catch (RemoteException e) {
            Logger.error(TAG, "setPackageChangeListener ", e);
        }
    }

    /**
     * Looks the package up while holding the PackageRegistry class lock. Returns null for a null
     * name or an unknown package.
     */
    @Override
    public GuestAppInfo getGuestAppInfo(String packageName, int flags) {
        synchronized (PackageRegistry.class) {
            if (packageName != null) {
                PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
                if(packageSetting == null) {
                    return null;
                } else {
                    return packageSetting.getAppInfo();
                }
            }
        }
        return null;
    }

    /**
     * False for unknown packages as well as for packages never launched for that user.
     */
    @Override
    public boolean isPackageLaunched(int userId, String packageName) {
        PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
        return packageSetting != null && packageSetting.isLaunched(userId);
    }

    /**
     * Unknown packages and unknown users are ignored without error; otherwise the hidden state is
     * saved at once.
     */
    @Override
    public void setPackageHidden(int userId, String packageName, boolean isHidden) {
        PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
        if (packageSetting == null) {
            return;
        }
        if (!UserManagerService.get().exists(userId)) {
            return;
        }
        packageSetting.setHidden(userId, isHidden);
        packageStore.writeSettings();
    }

    /**
     * Returns -1 for an unknown package.
     */
    public int getAppId(String packageName) {
        PackageSettingG packageSetting = packageRegistry.getPackageSetting(packageName);
        return packageSetting != null ? packageSetting.appId : -1;
    }


    /**
     * Deletes the data, external data, cache, system and apps roots, then recreates the base
     * directories. Only files on disk are changed here.
     */
    public void restoreFactoryState() {
        Logger.error(TAG, "Restore the factory state...");
        // 删除本地安装的所有信息
        FileUtils.delete(AppPathProvider.getDataDir());
        FileUtils.delete(AppPathProvider.getExternalDataDir());
        FileUtils.delete(AppPathProvider.getCacheDir());
        FileUtils.delete(AppPathProvider.getSystemDir());
        FileUtils.delete(AppPathProvider.getAppsDir());
        // 创建新的安装目录
        AppPathProvider.ensureDirs();
    }

    /**
     * 检查所有Guest是否需要升级
     */
    public void checkUpdateAllGuestsAsync() {
        Logger.verbose(TAG, "checkUpdateAllGuestAsync");
        new Thread() {
            @Override
            public void run() {
                Logger.verbose(TAG, "checkUpdateAllGuestAsync in thread");
                List<PackageG> packages = new ArrayList<>();
                for(PackageG p : packageRegistry.getPackages()) {
                    packages.add(p);
                }
                checkUpdateGuests(packages);
            }
        }.start();

    }
    /**
     * 检查列表中的Guest是否需要升级
     */
    public void checkUpdateGuests(List<PackageG> guests) {

        ClientContext clientContext = ClientContext.get();
        PackageManager pm = clientContext.getPackageManager();

        for(PackageG pkg : guests) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg.packageName,
                        PackageManager.GET_META_DATA);
                if(info.versionCode != pkg.mVersionCode) {
                    Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " UPDATE");
                    // It asks to use the host's installed files where possible and allows
                    // replacing the existing guest. COMPARE_VERSION is not set, so no versionCode
                    // ordering is enforced.
                    installPackage(AppInfoUtils.getApkPath(info.applicationInfo), AppFlags.DEPEND_SYSTEM_IF_EXIST | AppFlags.UPDATE_IF_EXIST);
                } else {
                    Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " NEWEST");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " NOT_FOUND");
            }
        }
    }

}
