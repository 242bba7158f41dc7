/*
 * Builds the list of installed device apps that can be imported into the guest space. loadApps
 * subscribes observeApps on the io scheduler and delivers on the main thread: the list goes to the
 * callback's showApps and a failure goes to its onFinish. Each row comes from the device
 * PackageManager and is kept only if ComponentUtils.isUnmanagedApp accepts it and it has an APK
 * path. It carries a label, an icon, and the number of guest users that already hold the package.
 */
package com.seltatra.hide.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.contract.ImportContract;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AppListRepository implements ImportContract.Repository {

    private static final String TAG = GaiaConstants.getClassTag(AppListRepository.class);
    private Context context;

    public AppListRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns the inverse of ComponentUtils.isNotSystemPackage for the package and logs the answer
     * at verbose level.
     */
    private static boolean isSystemApp(PackageInfo pInfo) {
        boolean isSystemApp = !ComponentUtils.isNotSystemPackage(pInfo.packageName);
        Logger.verbose(TAG, "app(" + pInfo.packageName + ") isSystemApp: " + isSystemApp);

        return isSystemApp;
    }

    /**
     * The list reaches the callback's showApps; a failed load reaches its onFinish instead.
     */
    @Override
    public void loadApps(final ImportContract.Callback callback) {
        // Exactly one list, or one error, reaches the observer. onComplete does nothing, so the
        // callback hears only showApps or onFinish.
        observeApps().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AppInfo> apps) {
                        deliver(apps);
                    }

                    public void deliver(List<AppInfo> apps) {
                        callback.showApps(apps);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFinish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void unsubscribe(ImportContract.Callback callback) {

    }


    Observable<List<AppInfo>> observeApps() {
        return Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> e) {
                Log.d(TAG, "subscribe list apps");
                // Any failure, including the rethrown icon error, ends in the catch below. It is
                // logged and handed to the emitter as the error.
                try {
                    // Flags 0 ask the device PackageManager for basic package info only. That is
                    // enough for applicationInfo, the package name and the APK path.
                    List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
                    List<AppInfo> appInfoList = new ArrayList<>();
                    for (PackageInfo pkgInfo : pkgList) {
                        // Apps that isUnmanagedApp rejects are skipped before any icon or label is
                        // loaded.
                        if (!ComponentUtils.isUnmanagedApp(pkgInfo.applicationInfo)) {
                            continue;
                        }
                        ApplicationInfo info = pkgInfo.applicationInfo;
                        // Packages without an APK path are skipped. The path is kept as apkPath,
                        // which installSingleUser passes to installApp.
                        String apkPath = AppInfoUtils.getApkPath(info);
                        if (apkPath == null) {
                            continue;
                        }
                        AppInfo item = new AppInfo();
                        item.packageName = pkgInfo.packageName;
                        // Every row starts visible. The icon and label are loaded from the device
                        // PackageManager.
                        item.visible = true;
                        item.apkPath = apkPath;
                        // A failed icon or label load is reported to BugReporterProxy with the
                        // package name, then rethrown. That ends the whole scan, so the callback
                        // receives no partial list.
                        try {
                            item.icon = info.loadIcon(context.getPackageManager());
                            item.label = info.loadLabel(context.getPackageManager());
                        } catch (Throwable ex) {
                            BugReporterProxy.getInstance().reportCrash(ex, item.packageName, "main", "LOAD_ICON_ERROR", null);
                            throw ex;
                        }
                        // installedUserCount is set only when user-0 guest info exists for the
                        // package; for example, guest users [0, 2] give 2. Otherwise it keeps its
                        // default.
                        GuestAppInfo guestAppInfo = GuestAppManager.getInstance().getAppInfo(pkgInfo.packageName, 0);
                        if (guestAppInfo != null) {
                            item.installedUserCount = guestAppInfo.getInstalledUsers().length;
                        }
                        appInfoList.add(item);
                    }

                    // The list is emitted once, with rows in the order the PackageManager returned
                    // the packages, and the stream then completes.
                    e.onNext(appInfoList);

                    e.onComplete();
                } catch (Throwable ex) {
                    Log.e(TAG, "subscribe loadGalleryAsync apps ", ex);
                    e.onError(ex);
                }
            }
        });
    }

}
