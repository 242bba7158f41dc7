/*
 * Drives the main list of hidden apps. It pairs a view with an AppInfoRepository, asks the
 * repository to load, install or hide apps, and passes the results to the view on the UI thread
 * through activity.runOnUiThread. The constructor registers an install listener with
 * GuestAppManager, so install progress, install results and package events from the guest side
 * add, update or remove rows in the view. Hide, launch and shortcut calls branch on the item type:
 * imported guests act in user 0 and clones act in their own userId. sortApps and saveOrder read
 * and write the app order in HideSettings, keyed by package name.
 */
package com.seltatra.hide.presenter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.core.InstallListener;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppItem;
import com.seltatra.hide.bean.CloneItem;
import com.seltatra.hide.bean.GuestItem;
import com.seltatra.hide.bean.InstallingItem;
import com.seltatra.hide.contract.HideAppContract;
import com.seltatra.hide.util.HideSettings;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.repository.AppInfoRepository;
import com.seltatra.hide.ui.acitivity.LoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The presenter that shows the control to hide app.
 */
public class HideAppPresenter implements HideAppContract.Presenter, AppListPresenter {
    private static final String TAG = GaiaConstants.getClassTag(HideAppPresenter.class);
    /**
     * All three fields are set once in the constructor. activity provides runOnUiThread for view
     * calls and is also the Context given to the repository and to LoadingActivity.
     */
    private HideAppContract.View view;
    private HideAppContract.Repository repository;
    private Activity activity;

    /**
     * Each view change in these callbacks is posted through activity.runOnUiThread, so the
     * callbacks can safely arrive on a non-UI thread. The repository lookup in onInstallFinished
     * runs on the calling thread, before anything is posted.
     */
    private InstallListener installCallback = new InstallListener() {
        @Override
        public void onApkProgress(final ApkInfo apkInfo, final int flag, int userId) {
            Logger.debug(TAG, "onStartInstall, apk=" + apkInfo.toString());
            // Packages for which ComponentUtils.isNotSystemPackage returns false are skipped, so
            // only the remaining packages get an installing row.
            if (!ComponentUtils.isNotSystemPackage(apkInfo.packageName)) {
                return;
            }
            Logger.debug(TAG, "onStartInstall, apk=" + apkInfo.toString() + " to show");

            // The InstallingItem takes the APK's name and package name. It then gets an icon
            // below, from the ApkInfo bitmap or from the client PackageManager, before it is
            // posted to the view.
            final InstallingItem installingItem = new InstallingItem();
            installingItem.setName(apkInfo.name);
            installingItem.setPackageName(apkInfo.packageName);
            Logger.debug(TAG, "onStartInstall apkInfo.packageName:" + apkInfo.packageName);
            // When the ApkInfo carries no icon, it is loaded through the client context's
            // PackageManager. If that package is not found, the item is still added, just
            // without an icon.
            if (apkInfo.icon == null) {
                Logger.debug(TAG, "guest icon is null, rebuild one");
                try {
                    installingItem.setIcon(ClientPackageManager.getInstance()
                            .getClientContext().getPackageManager().getApplicationInfo(apkInfo.packageName,
                                    0).loadIcon(
                                    ClientPackageManager.getInstance().getClientContext().getPackageManager()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                installingItem.setIcon(new BitmapDrawable(apkInfo.icon));
            }

            // addItem and updateItem run in that order inside one posted runnable, so the update
            // applies to the row that was just added.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.addItem(installingItem);
                    view.updateItem(installingItem);
                }
            });
            Logger.debug(TAG, "addApp " + apkInfo.packageName + "  done");
        }

        @Override
        public void onInstallFinished(final InstallResult result) {
            Logger.debug(TAG, "onFinishInstall result.error:", result.error + "; pkg=" + result.packageName);
            // This is the same filter as onApkProgress, so a result for a package that failed the
            // filter there is also ignored here.
            if (!ComponentUtils.isNotSystemPackage(result.packageName)) {
                return;
            }
            // Looked up on the calling thread before posting. guest is null when the repository
            // has no info for the package, and the error branch then falls back to the package
            // name for both the name and the package, while a success adds nothing.
            final AppInfoImportedGuest guest = repository.getAppInfo(result.packageName);
            // The branch depends only on error. A non-null error shows the install result.
            // Otherwise a guest row is added, but only when the repository found info for the
            // package.
            if (result.error != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String name = guest == null ? result.packageName : guest.getName();
                        String pkg = guest == null ? result.packageName : guest.getPackageName();
                        view.showInstallResult(result,
                                name,
                                pkg);
                    }
                });

            } else if (guest != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.addItem(guest);
                        // enabled is set after addItem and before updateItem, so the update shows
                        // the guest as enabled. guest comes from the repository's per-package
                        // cache, so the same object can be handed out again on later lookups.
                        guest.enabled = true;
                        view.updateItem(guest);
                    }
                });

            }
        }

        @Override
        public void onPackageEvent(final String pkg, final int flag) {
            // No system-package filter is applied here. Every item the view finds for this package
            // and flag is removed, and a null result from findItems removes nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<AppItem> items = view.findItems(pkg, flag);
                    if (items != null) {
                        for (AppItem item : items) {
                            view.removeItem(item);
                        }
                    }
                }
            });
        }
    };

    public HideAppPresenter(Activity activity, HideAppContract.View view) {
        this.activity = activity;
        this.view = view;
        this.repository = new AppInfoRepository(activity);

        // The listener is registered as soon as the presenter is built, so install events reach
        // this view from construction onward.
        GuestAppManager.getInstance().registerInstallCallback(installCallback);
    }

    @Override
    public void showLoading() {
        // Only the progress display is posted to the UI thread. The load request itself starts at
        // once on the caller's thread, and the repository replies later through showApps or
        // showError, which hide the progress again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showProgress();
            }
        });
        repository.loadApps(this);
    }

    @Override
    public void installApp(AppInfo info) {
        // The repository shows the outcome directly on the view through showInstallResult. It does
        // not call back into this presenter.
        repository.installApp(info, view);
    }

    @Override
    public void hideApp(final AppItem appItem) {
        try {
            // The row removal is posted first and the shortcut is dropped before the uninstall
            // request. Any Throwable is printed and not rethrown; for example, a
            // ClassCastException for an item that is neither an imported guest nor a CloneItem. By
            // then the row removal has already been posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.removeItem(appItem);
                }
            });
            removeShortcut(appItem);

            // Imported guests are uninstalled from user 0, and clones from their own userId.
            if (appItem instanceof AppInfoImportedGuest) {
                repository.hideApp(((AppInfoImportedGuest) appItem).getPackageName(), 0);
            } else {
                CloneItem cloneItem = (CloneItem) appItem;
                repository.hideApp(cloneItem.getPackageName(), cloneItem.userId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Imported guests are marked disabled and started through LoadingActivity in user 0, with the
     * callback for progress. Clones get launching cleared and start in their own user. Other item
     * types are ignored.
     */
    @Override
    public void launchApp(AppItem appItem, LaunchListener callback) {

        // A Throwable from starting LoadingActivity is printed and not rethrown.
        try {
            if (appItem instanceof AppInfoImportedGuest) {
                AppInfoImportedGuest appInfo = ((AppInfoImportedGuest) appItem);
                appInfo.enabled = false;
                Logger.debug(TAG, "to lunch " + appInfo.getName());
                LoadingActivity.start(activity, appInfo, 0, callback);
            } else if (appItem instanceof CloneItem) {
                CloneItem cloneItem = (CloneItem) appItem;
                cloneItem.launching = false;
                LoadingActivity.start(activity, cloneItem.guest, cloneItem.userId, callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<AppItem> sortApps(ArrayList<AppItem> list) {
        // Only sortable GuestItems take part, keyed by package name. If two such items share a
        // package, the later one replaces the earlier in the map. The saved-order pass then picks
        // only that later one, and the leftover pass skips both.
        Map<String, AppItem> map = new HashMap<>();
        for (AppItem app : list) {
            if (!app.isSortable() || !(app instanceof GuestItem)) {
                continue;
            }
            map.put(((GuestItem) app).getPackageName(), app);
        }
        // The first pass places items in saved order and skips saved packages that are not in the
        // list. picked records which packages were placed.
        List<String> order = HideSettings.getAppOrder();
        Set<String> picked = new HashSet<>();
        LinkedList<AppItem> sort = new LinkedList<>();
        for (String pkg : order) {
            AppItem app = map.get(pkg);
            if (app == null) {
                continue;
            }
            sort.add(app);
            picked.add(pkg);
        }
        // Sortable guests whose package is not in the saved order follow the placed ones, keeping
        // their order in the input list.
        for (AppItem app : list) {
            if (!app.isSortable() || !(app instanceof GuestItem)) {
                continue;
            }
            GuestItem guestItem = ((GuestItem) app);
            if (picked.contains(guestItem.getPackageName())) {
                continue;
            }
            sort.add(guestItem);
        }
        // Each non-sortable item keeps its index, and each sortable slot takes the next item from
        // sort. For example, list [H, A, X, B] with H and X not sortable and saved order [B, A]
        // gives sort [B, A] and result [H, B, X, A]. A sortable item that is not a GuestItem never
        // enters sort, so its slot is filled by the next guest or left out when sort is empty.
        ArrayList<AppItem> result = new ArrayList<>();
        for (AppItem app : list) {
            if (!app.isSortable()) {
                result.add(app);
                continue;
            }
            if (sort.size() > 0) {
                result.add(sort.removeFirst());
            }
        }
        for (AppItem app : sort) {
            result.add(app);
        }
        return result;
    }

    @Override
    public AppInfoImportedGuest getAppInfo(String pkg) {
        // Goes through the repository's per-package cache. Returns null when no user-0 guest info
        // exists.
        return this.repository.getAppInfo(pkg);
    }

    @Override
    public void addShortcut(AppItem appItem) {
        // Items that are not GuestItems are ignored. An imported guest's shortcut is added in user
        // 0, and a clone's in its userId. In both cases the customizer replaces the icon.
        if (appItem instanceof GuestItem) {
            GuestItem guestItem = ((GuestItem) appItem);
            ClientPackageManager.ShortcutCustomizer callback = createShortcutCustomizer(guestItem);
            if (guestItem instanceof AppInfoImportedGuest) {
                GuestAppManager.getInstance().addShortcut(0, guestItem.getPackageName(), callback);
            } else if (guestItem instanceof CloneItem) {
                CloneItem cloneItem = (CloneItem) guestItem;
                GuestAppManager.getInstance().addShortcut(cloneItem.userId, cloneItem.getPackageName(), callback);
            }
        }
    }

    @Override
    public void saveOrder(List<AppItem> apps) {
        // The saved list holds the package names of sortable GuestItems in the given order.
        // sortApps later reads this list back through HideSettings.getAppOrder.
        List<String> order = new LinkedList<>();
        for (AppItem app : apps) {
            if (!app.isSortable() || !(app instanceof GuestItem)) {
                continue;
            }
            order.add(((GuestItem) app).getPackageName());
        }

        HideSettings.saveAppOrder(order);
    }

    /**
     * Removes the launcher shortcut of an imported guest in user 0, or of a clone in its userId.
     * hideApp calls this before recording the hide.
     */
    public void removeShortcut(AppItem appItem) {
        if (appItem instanceof GuestItem) {
            GuestItem guestItem = ((GuestItem) appItem);
            ClientPackageManager.ShortcutCustomizer callback = createShortcutCustomizer(guestItem);
            if (guestItem instanceof AppInfoImportedGuest) {
                GuestAppManager.getInstance().removeShortcut(0, guestItem.getPackageName(), callback);
            } else if (guestItem instanceof CloneItem) {
                CloneItem cloneItem = (CloneItem) guestItem;
                GuestAppManager.getInstance().removeShortcut(cloneItem.userId, cloneItem.getPackageName(), callback);
            }
        }
    }

    /**
     * The base icon is ignored: the icon comes from ClientPackageManager.getShortcutIcon for the
     * item's package, with the badge flag passed on. The label is returned unchanged.
     */
    private ClientPackageManager.ShortcutCustomizer createShortcutCustomizer(final GuestItem item) {
        ClientPackageManager.ShortcutCustomizer callback = new ClientPackageManager.ShortcutCustomizer() {
            @Override
            public Bitmap customizeIcon(Bitmap baseIcon, boolean shouldShowBadge) {
                return ClientPackageManager.getInstance().getShortcutIcon(item.getPackageName(), shouldShowBadge);
            }

            @Override
            public String customizeLabel(String label) {
                return label;
            }
        };
        return callback;
    }

    @Override
    public void showError(final Throwable e) {
        // The error is shown and the progress is hidden in the same posted runnable, so a failed
        // load also ends the spinner started by showLoading.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showError(e);
                view.hideProgress();
            }
        });
    }

    @Override
    public void showApps(final List<AppItem> apps) {
        // The repository already calls this on the main thread. There runOnUiThread runs the block
        // at once, hiding the progress before the apps are shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.showApps(apps);
            }
        });
    }
}
