package com.seltatra.gaia.client.listener;

import android.app.ActivityManager;

/**
 * Lets the caller change or replace a task description before it is used.
 */
public interface TaskDescriptionProvider {

    public ActivityManager.TaskDescription adjustTaskDescription(ActivityManager.TaskDescription taskDescription);
}
