package com.seltatra.gaia.client.core;

import com.seltatra.gaia.client.listener.ActivityLifecycleListener;
import com.seltatra.gaia.client.listener.PackageNameResolver;
import com.seltatra.gaia.client.listener.TaskDescriptionProvider;

/**
 * Process-wide holder for one listener of each kind. Every getter returns null until its setter is
 * called. Calling a setter again replaces the listener held before.
 */
public class ListenerRegistry {

    public static ListenerRegistry INSTANCE = new ListenerRegistry();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    private PackageNameResolver loadListener;
    private ActivityLifecycleListener errorListener;
    private TaskDescriptionProvider stateListener;


    private ListenerRegistry() {
    }

    public PackageNameResolver getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(PackageNameResolver loadListener) {
        this.loadListener = loadListener;
    }

    public ActivityLifecycleListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ActivityLifecycleListener errorListener) {
        this.errorListener = errorListener;
    }

    public TaskDescriptionProvider getStateListener() {
        return stateListener;
    }

    public void setStateListener(TaskDescriptionProvider stateListener) {
        this.stateListener = stateListener;
    }
}
