/*
 * Process-wide holder for three optional client hooks: a package name resolver, an activity
 * lifecycle listener and a task description provider. Each hook is read and written through plain
 * getters and setters on the single INSTANCE, and stays null until it is set.
 */
package com.seltatra.gaia.client.core;

import com.seltatra.gaia.client.listener.ActivityLifecycleListener;
import com.seltatra.gaia.client.listener.PackageNameResolver;
import com.seltatra.gaia.client.listener.TaskDescriptionProvider;

public class ListenerRegistry {

    /**
     * getInstance returns whatever this field holds, since the field is not final.
     */
    public static ListenerRegistry INSTANCE = new ListenerRegistry();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    private PackageNameResolver packageNameResolver;
    private ActivityLifecycleListener activityLifecycleListener;
    private TaskDescriptionProvider taskDescriptionProvider;


    /**
     * Private, so INSTANCE is the only object this class creates.
     */
    private ListenerRegistry() {
    }

    public PackageNameResolver getPackageNameResolver() {
        return packageNameResolver;
    }

    /**
     * Replaces any earlier resolver, and passing null clears it.
     */
    public void setPackageNameResolver(PackageNameResolver packageNameResolver) {
        this.packageNameResolver = packageNameResolver;
    }

    public ActivityLifecycleListener getActivityLifecycleListener() {
        return activityLifecycleListener;
    }

    public void setActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        this.activityLifecycleListener = activityLifecycleListener;
    }

    public TaskDescriptionProvider getTaskDescriptionProvider() {
        return taskDescriptionProvider;
    }

    public void setTaskDescriptionProvider(TaskDescriptionProvider taskDescriptionProvider) {
        this.taskDescriptionProvider = taskDescriptionProvider;
    }
}
