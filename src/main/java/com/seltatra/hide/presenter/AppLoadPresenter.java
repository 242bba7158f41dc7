/*
 * Loads the installed apps that can be imported. load first puts the view into its loading state,
 * then hands this presenter to an AppListRepository as the callback. The repository's list comes
 * back through showApps and is passed straight to the view.
 */
package com.seltatra.hide.presenter;

import android.content.Context;

import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.contract.ImportContract;
import com.seltatra.hide.repository.AppListRepository;

import java.util.List;

/**
 * The presenter to load the installed apps that can be imported.
 */
public class AppLoadPresenter implements ImportContract.Callback, Loadable {

    private ImportContract.AppListView view;
    private ImportContract.Repository repository;
    private Context context;

    public AppLoadPresenter(Context context, ImportContract.AppListView view) {
        this.view = view;
        this.context = context;
        repository = new AppListRepository(context);
    }

    @Override
    public void load() {
        view.showLoading();
        repository.loadApps(this);
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        view.showApps(apps);
    }

    /**
     * The repository calls this when loading fails. Nothing is done here, so the view is not told
     * and keeps whatever loading state load gave it.
     */
    @Override
    public void onFinish() {

    }
}
