package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.pkg.resolve.ActivityResolver;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.ActivityLaunchData;

/**
 * What a guest's activity pending intent starts. Its intent is the shell of the guest's intent;
 * the supervisor starts the guest activity from it, with what the sender filled in.
 */
public class GuestPendingActivityProxy extends Activity {
    private static final String TAG = GaiaConstants.getClassTag(GuestPendingActivityProxy.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        ActivityLaunchData shell = new ActivityLaunchData(getIntent());
        if (shell.intent == null) {
            return;
        }
        ActivityInfo info = ActivityResolver.resolveActivity(shell.intent, shell.userId);
        if (info == null) {
            Logger.warn(TAG, "pending activity not resolved: %s", shell.intent);
            return;
        }
        ActivityServiceProxy.getInstance().startActivity(getIntent(), info, null, null, null, -1, shell.userId);
    }
}
