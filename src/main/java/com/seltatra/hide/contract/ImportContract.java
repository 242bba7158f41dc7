package com.seltatra.hide.contract;

import com.seltatra.hide.bean.AppInfo;

import java.util.List;

/**
 * The import list: the phone's apps that can be hidden.
 */
public interface ImportContract {

    interface AppListView {
        void showLoading();

        void showApps(List<AppInfo> apps);
    }

    interface Callback {
        void showApps(List<AppInfo> apps);

        void onFinish();
    }

    interface Repository {
        void loadApps(Callback callback);

        void unsubscribe(Callback callback);
    }
}
