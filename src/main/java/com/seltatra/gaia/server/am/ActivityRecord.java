package com.seltatra.gaia.server.am;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import java.util.HashSet;

/**
 * One guest activity. It is made when the supervisor starts the activity's stub and gets its
 * token and task once the guest's process reports the activity created.
 */
final class ActivityRecord {
    /** Names the launch from the stub's intent to the report of the created activity. */
    final String uuid;
    final ActivityInfo info;
    final ComponentName component;
    final int userId;
    Intent intent;
    /** The activity that started this one, or null. */
    ComponentName caller;
    IBinder resultTo;
    String resultWho;
    int requestCode;

    IBinder token;
    TaskRecord task;
    String affinity;
    boolean idle;
    boolean resumed;
    boolean finished;

    /** The service connections made from this activity. */
    final HashSet<ConnectionRecord> connections = new HashSet<>();

    ActivityRecord(String uuid, ActivityInfo info, Intent intent, int userId) {
        this.uuid = uuid;
        this.info = info;
        this.component = new ComponentName(info.packageName, info.name);
        this.intent = intent;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ActivityRecord(" + component.flattenToShortString() + ", userId:" + userId + ", token:" + token + ")";
    }
}
