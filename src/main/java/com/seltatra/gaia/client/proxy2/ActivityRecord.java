package com.seltatra.gaia.client.proxy2;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * What a guest process knows of one of its activities, keyed by the activity's token in
 * ActivityServiceProxy.
 */
public class ActivityRecord {
    public ActivityInfo info;
    public Activity activity;

    @Override
    public String toString() {
        return "ActivityRecord(" + (info != null ? info.name : null) + ", activity:" + activity + ")";
    }
}
