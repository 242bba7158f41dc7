/*
 * Holds one task's id, virtual user, affinity and base intent, plus the list of its activity
 * records; toTaskInfo reports from that list and the two state checks scan it.
 */
package com.seltatra.gaia.server.am;

import android.content.ComponentName;
import android.content.Intent;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.remote.GaiaTaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskRecord {
    public int taskId;
    public int userId;
    public String affinity;
    public Intent baseIntent;
    /**
     * The synchronized wrapper makes single calls such as add, get and size atomic across threads.
     */
    public final List<ActivityRecord> records = Collections.synchronizedList(new ArrayList<ActivityRecord>());

    TaskRecord(int taskId, int userId, String affinity, Intent baseIntent) {
        this.taskId = taskId;
        this.userId = userId;
        this.affinity = affinity;
        this.baseIntent = baseIntent;
    }

    /**
     * The last entry in records is reported as the top activity, so records keeps the newest at
     * the end. Returns null for an empty task.
     */
    GaiaTaskInfo toTaskInfo() {
        int size = records.size();
        if (size <= 0) return null;
        // This is the newest activity, passed alongside the base intent's component.
        ComponentName rootComponent = records.get(size - 1).component;
        return new GaiaTaskInfo(taskId, baseIntent, baseIntent.getComponent(), rootComponent);
    }

    /**
     * True when each record is idle, and also for an empty task.
     */
    public boolean isAllIdle() {
        for (ActivityRecord r : records) {
            if (!r.idle) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule for resumed: an empty task counts as all resumed.
     */
    public boolean isAllResumed() {
        for (ActivityRecord r : records) {
            if (!r.resumed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "(" +
                "taskId:" + taskId +
                ", userId:" + userId +
                ", affinity:" + affinity +
                ", taskRoot:" + AppInfoUtils.describe(baseIntent) +
                ')';
    }
}
