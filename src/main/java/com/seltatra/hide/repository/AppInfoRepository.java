/*
 * Backs HideAppPresenter with data from GuestAppManager: it lists guest apps as rows, installs
 * apps into the guest space, and hides apps by uninstalling them. Listing and installing run as
 * RxJava Observables subscribed on the io scheduler and observed on the Android main thread.
 * Listing reports to the presenter's showApps or showError, and installing reports to the view's
 * showInstallResult. A package gets an AppInfoImportedGuest row when it is installed in user 0,
 * and a CloneItem for each other user. getAppInfo keeps per-package imported-guest info, filled on
 * first lookup.
 */
package com.seltatra.hide.repository;

import android.content.Context;
import android.content.pm.UserInfo;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.os.UserSpaceManager;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.analytics.AdAnalytics;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppItem;
import com.seltatra.hide.bean.CloneItem;
import com.seltatra.hide.contract.HideAppContract;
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
import java.util.HashMap;
import java.util.List;

/**
 * The repo of {@link HideAppContract}.
 */
public class AppInfoRepository implements HideAppContract.Repository {
    private static final String TAG = GaiaConstants.getClassTag(AppInfoRepository.class);
    private Context context;
    /**
     * Keyed by package name. Entries are only added in this class, never removed, so a package
     * keeps the info from its first successful lookup.
     */
    private HashMap<String, AppInfoImportedGuest> cache = new HashMap<>();

    public AppInfoRepository(Context context) {
        this.context = context;
    }

    @Override
    public void loadApps(final HideAppContract.Presenter callback) {
        // observeGuestApps emits a single list and then completes. onNext passes it to showApps,
        // and an error thrown while building the list reaches showError instead.
        observeGuestApps().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AppItem> appItems) {
                        deliver(appItems);
                    }

                    public void deliver(List<AppItem> appItems) {
                        callback.showApps(appItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.showError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void installApp(final AppInfo appInfo, final HideAppContract.View view) {
        // A package that already has guest info gets one more user. Otherwise the APK is installed
        // for the first time. Exceptions, such as the IllegalStateException from installForUser,
        // go to onError, which shows them as a failed install.
        Observable.create(new ObservableOnSubscribe<InstallResult>() {
            @Override
            public void subscribe(ObservableEmitter<InstallResult> e) {
                // Guest info is looked up in user 0. Its presence decides whether the package gets
                // another user or a first install.
                GuestAppInfo guestAppInfo = GuestAppManager.getInstance().getAppInfo(appInfo.packageName, 0);
                InstallResult result;
                if (guestAppInfo != null) {
                    result = installForUser(guestAppInfo, appInfo.packageName);
                } else {
                    result = installSingleUser(appInfo);
                }
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InstallResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InstallResult installResult) {
                        deliver(installResult);
                    }

                    public void deliver(InstallResult installResult) {
                        view.showInstallResult(installResult, appInfo.label.toString(), appInfo.packageName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showInstallResult(InstallResult.makeFailure(String.valueOf(e)), appInfo.label.toString(), appInfo.packageName);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean hideApp(String packageName, int userId) {
        // The uninstall result is logged to AdAnalytics before being returned, whether it
        // succeeded or not.
        boolean result = GuestAppManager.getInstance().uninstallAppAsUser(packageName, userId);

        AdAnalytics.getInstance().logHide(ClientContext.get().getContext(), packageName, result);
        return result;
    }

    private InstallResult installForUser(GuestAppInfo appInfo, String pkg) {
        int[] users = appInfo.getInstalledUsers();
        // If ids 0 to n-1 are all present, the default is users.length. For example, [0, 1, 3]
        // gives 2 and [0, 1, 2] gives 3. The scan compares each id with its index, so it relies on
        // the ids being in ascending order.
        int userId = users.length;
        // Use the first user id that is not taken yet
        for (int i = 0; i < users.length; i++) {
            if (users[i] == i) {
                continue;
            }
            userId = i;
            break;
        }
        // A missing user space is created first, named from userId + 1; for example, userId 2
        // gives "Space 3". If creation fails, the IllegalStateException reaches installApp's
        // onError as a failed result.
        if (UserSpaceManager.getInstance().getUser(userId) == null) {
            String spaceName = "Space " + (userId + 1);
            if (UserSpaceManager.getInstance().createUser(spaceName, UserInfo.FLAG_ADMIN) == null) {
                throw new IllegalStateException();
            }
        }
        boolean result = GuestAppManager.getInstance().installAppAsUser(userId, pkg);
        // Only success and packageName are filled in, from installAppAsUser's boolean.
        InstallResult ir = new InstallResult();
        ir.success = result;
        ir.packageName = pkg;

        return ir;
    }

    private InstallResult installSingleUser(AppInfo item) {
        Logger.debug(TAG, "enter installGuestAppForSingleUser  packageName=" + item.packageName);
        long beg = System.currentTimeMillis();
        InstallResult res = GuestAppManager.getInstance().installApp(item.apkPath, 104);
        // The install outcome is logged to AdAnalytics before returning. The elapsed time is only
        // written to the debug log.
        AdAnalytics.getInstance().logInstall(ClientContext.get().getContext(), item.packageName, res.success);
        long end = System.currentTimeMillis();
        Logger.debug(TAG, String.format("finish install (%s) cast (%d)",
                item.packageName, end - beg));
        return res;
    }

    private Observable<List<AppItem>> observeGuestApps() {
        return Observable.create(new ObservableOnSubscribe<List<AppItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppItem>> e) throws Exception {
                // Apps are read from user 0. Each package's getInstalledUsers then supplies the
                // clone rows, and packages rejected by isNotSystemPackage produce no rows.
                List<GuestAppInfo> appInfoList = GuestAppManager.getInstance().getInstalledApps(0);

                List<AppItem> items = new ArrayList<>();
                for (GuestAppInfo appInfo : appInfoList) {
                    if (!ComponentUtils.isNotSystemPackage(appInfo.packageName)) {
                        continue;
                    }

                    AppInfoImportedGuest item = new AppInfoImportedGuest(context, appInfo);
                    // The imported-guest row appears only when the package is installed in user 0.
                    // The same item is still the base of the package's CloneItems either way.
                    if (GuestAppManager.getInstance().isAppInstalledAsUser(0, appInfo.packageName)) {
                        items.add(item);
                    }
                    int[] users = appInfo.getInstalledUsers();
                    // Each user other than 0 becomes a CloneItem wrapping the shared item. For
                    // example, users [0, 2] give a guest row plus one clone for user 2.
                    for (int user : users) {
                        if (user == 0) {
                            continue;
                        }
                        CloneItem cloneItem = new CloneItem(item, user);
                        items.add(cloneItem);
                    }
                }

                e.onNext(items);

                e.onComplete();
            }
        });
    }

    @Override
    public AppInfoImportedGuest getAppInfo(String pkg) {
        // Only put is synchronized; this check and get are not. A package with no guest info is
        // never cached, so it is looked up again on every call.
        if (cache.containsKey(pkg)) {
            return cache.get(pkg);
        }
        GuestAppInfo appInfo = GuestAppManager.getInstance().getAppInfo(pkg, 0);
        if (appInfo != null) {
            // The row is built with the client context from ClientPackageManager, not the context
            // passed to this repository.
            AppInfoImportedGuest guest = new AppInfoImportedGuest(
                    ClientPackageManager.getInstance().getClientContext().getContext(),
                    appInfo);
            synchronized (cache) {
                cache.put(pkg, guest);
            }
            return guest;
        }
        return null;
    }
}
