package com.seltatra.hide.presenter;

import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the main screen asks of its presenter for the list of hidden apps.
 */
public interface AppListPresenter {

    /**
     * Show the Loading animation and load the apps.
     */
    void showLoading();

    /**
     * Remove the app from the list and hide it in the guest space.
     *
     * @param app the target app.
     */
    void hideApp(AppItem app);

    /**
     * Installs the specific app
     *
     * @param app the target app.
     */
    void installApp(AppInfo app);

    /**
     * Add the launcher shortcut of the app.
     *
     * @param app the target app.
     */
    void addShortcut(AppItem app);

    /**
     * Get the imported guest info of the package.
     *
     * @param pkg application package name.
     * @return the imported guest info.
     */
    AppInfoImportedGuest getAppInfo(String pkg);

    /**
     * Sort the sortable apps by the order of
     * {@link com.seltatra.hide.util.HideSettings#getAppOrder()}.
     * Non-sortable items keep their positions.
     *
     * @param list the apps to sort.
     * @return the sorted list.
     */
    ArrayList<AppItem> sortApps(ArrayList<AppItem> list);

    /**
     * To save the order of the apps to
     * {@link com.seltatra.hide.util.HideSettings#saveAppOrder(List)}.
     *
     * @param apps the sorted apps.
     */
    void saveOrder(List<AppItem> apps);

    /**
     * Launch the specific app.
     *
     * @param app      the app to launch
     * @param listener the callback for the launch progress.
     */
    void launchApp(AppItem app, LaunchListener listener);

    /**
     * Callback for the launch progress.
     */
    interface LaunchListener {
        /**
         * @param progress the launch progress.
         */
        void onProgress(int progress);
    }
}
