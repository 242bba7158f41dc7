/*
 * Shows a guest's icon and name, asks the engine for the guest's launch intent, starts it in the
 * given user space, reports the outcome to the caller's listener and closes. start must be the
 * entry point: it parks the listener and guest in static fields that onCreate reads and launch
 * clears, because only the package name and user id travel in the intent.
 */
package com.seltatra.hide.ui.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parallelapps.dualappspro.R;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.presenter.AppListPresenter;

/**
 * Shows the guest app's icon and name while the engine launches it, then closes.
 */
public class LoadingActivity extends AppCompatActivity {

    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_USER_ID = "user_id";

    /**
     * The listener of the launch in progress; an intent cannot carry it.
     */
    private static AppListPresenter.LaunchListener pendingListener;
    private static AppInfoImportedGuest pendingGuest;

    public static void start(Activity activity, AppInfoImportedGuest guest, int userId,
                             AppListPresenter.LaunchListener listener) {
        pendingListener = listener;
        pendingGuest = guest;
        Intent intent = new Intent(activity, LoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE, guest.getPackageName());
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        if (pendingGuest != null) {
            ((ImageView) findViewById(R.id.loading_app_icon)).setImageDrawable(pendingGuest.getIcon());
            ((TextView) findViewById(R.id.loading_app_name)).setText(pendingGuest.getName());
        }
        String pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        // Posting delays the launch until after onCreate returns, so the loading layout with the
        // icon and name is set before the launch work begins.
        getWindow().getDecorView().post(() -> launch(pkg, userId));
    }

    private void launch(String pkg, int userId) {
        AppListPresenter.LaunchListener listener = pendingListener;
        // Both statics are cleared before launching, so a later onCreate without a new start shows
        // no icon and reports to no listener.
        pendingListener = null;
        pendingGuest = null;
        Intent launchIntent = GuestAppManager.getInstance().getLaunchIntent(pkg, userId);
        // A missing launch intent is counted as -1, so it takes the same failure path as a
        // negative result from starting the activity.
        int result = launchIntent == null ? -1
                : ActivityServiceProxy.getInstance().startGuestActivity(launchIntent, userId);
        if (result < 0) {
            Toast.makeText(this, getString(R.string.launch_failed, pkg), Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            // The listener hears only 100 on success or 0 on failure; no value in between is
            // reported.
            listener.onProgress(result < 0 ? 0 : 100);
        }
        finish();
    }
}
