package com.seltatra.hide.process;

import android.app.ActivityManager;

import com.seltatra.gaia.client.listener.TaskDescriptionProvider;

/**
 * The app leaves a guest's task description as the engine made it.
 */
public class GuestTaskDescriptionProvider implements TaskDescriptionProvider {

    @Override
    public ActivityManager.TaskDescription adjustTaskDescription(ActivityManager.TaskDescription taskDescription) {
        return taskDescription;
    }
}
