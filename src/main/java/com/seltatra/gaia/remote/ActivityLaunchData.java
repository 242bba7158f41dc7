/*
 * Carries the details of one activity launch (an id, the target intent, its ActivityInfo, the
 * calling component and a user id) and moves them through an Intent's extras. writeToIntent stores
 * each field under a fixed key, and the Intent constructor reads them back under the same keys.
 */
package com.seltatra.gaia.remote;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class ActivityLaunchData
{
    private static final String INFO_KEY = "_GAIA|_info_";
    private static final String CALLER_KEY = "_GAIA|_caller_";

    public String uuid;
    public Intent intent;
    public ActivityInfo activityInfo;
    public ComponentName caller;
    public int userId;

    public ActivityLaunchData(String uuid, Intent intent, ActivityInfo activityInfo, ComponentName caller, int userId)
    {
        this.uuid = uuid;
        this.intent = intent;
        this.activityInfo = activityInfo;
        this.caller = caller;
        this.userId = userId;
    }

    /**
     * Reads back what writeToIntent stored; a missing user id extra becomes 0.
     */
    public ActivityLaunchData(Intent intent)
    {
        this.uuid = intent.getStringExtra("_GAIA|_uuid_");
        this.intent = intent.getParcelableExtra("_GAIA|_intent_");
        this.activityInfo = intent.getParcelableExtra(INFO_KEY);
        this.caller = intent.getParcelableExtra(CALLER_KEY);
        this.userId = intent.getIntExtra("_GAIA|_user_id_", 0);
    }

    /**
     * The parameter shadows the field, so this.intent is the nested intent stored inside the given
     * one.
     */
    public void writeToIntent(Intent intent)
    {
        intent.putExtra("_GAIA|_uuid_", uuid);
        intent.putExtra("_GAIA|_intent_", this.intent);
        intent.putExtra(INFO_KEY, activityInfo);
        intent.putExtra(CALLER_KEY, caller);
        intent.putExtra("_GAIA|_user_id_", userId);
    }
}
