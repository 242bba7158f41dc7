package com.seltatra.hide.contract;

import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppItem;

import java.util.List;

/**
 * The main screen: the grid of hidden apps, its presenter and where its apps come from.
 */
public interface HideAppContract {

    interface Presenter {
        void showApps(List<AppItem> apps);

        void showError(Throwable e);
    }

    interface View {
        void showProgress();

        void hideProgress();

        void showApps(List<AppItem> apps);

        void showError(Throwable e);

        void addItem(AppItem item);

        void updateItem(AppItem item);

        void removeItem(AppItem item);

        /**
         * The items of the package for the user, or for every user with -1.
         */
        List<AppItem> findItems(String packageName, int userId);

        void showInstallResult(InstallResult result, String name, String packageName);
    }

    interface Repository {
        void loadApps(Presenter callback);

        void installApp(AppInfo appInfo, View view);

        boolean hideApp(String packageName, int userId);

        AppInfoImportedGuest getAppInfo(String packageName);
    }
}
