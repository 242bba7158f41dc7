package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.PackageQuery;

import java.util.List;

/**
 * Lets the user pick which guest activity handles an intent that several match, for the guest
 * user in the user handle extra. One match is started without asking; none closes the screen.
 */
public class ResolverActivity extends Activity {

    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra(GaiaConstants.USER_HANDLE_EXTRA, 0);
        final Intent target = getTargetIntent();
        if (target == null) {
            finish();
            return;
        }
        final List<ResolveInfo> matches = PackageQuery.getInstance()
                .queryIntentActivities(target, target.resolveType(this), 0, userId);
        if (matches == null || matches.isEmpty()) {
            finish();
            return;
        }
        if (matches.size() == 1) {
            start(target, matches.get(0).activityInfo);
            return;
        }
        PackageManager pm = getPackageManager();
        CharSequence[] labels = new CharSequence[matches.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = matches.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(this)
                .setTitle(getTitleText())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start(target, matches.get(which).activityInfo);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The intent to resolve: the one this screen was started with, without its component.
     */
    protected Intent getTargetIntent() {
        Intent target = new Intent(getIntent());
        target.setComponent(null);
        return target;
    }

    protected CharSequence getTitleText() {
        return getTitle();
    }

    /**
     * Starts the chosen activity with the options, result who and request code of the original
     * start.
     */
    private void start(Intent target, ActivityInfo info) {
        Intent intent = new Intent(target);
        intent.setClassName(info.packageName, info.name);
        Bundle options = getIntent().getBundleExtra("android.intent.extra.virtual.data");
        String who = getIntent().getStringExtra("android.intent.extra.virtual.who");
        int requestCode = getIntent().getIntExtra("android.intent.extra.virtual.request_code", -1);
        ActivityServiceProxy.getInstance().startActivity(intent, info, null, options, who, requestCode, userId);
        finish();
    }
}
