/*
 * Replaces the process's activity-manager client object with a proxy and registers the same hooks
 * against the "activity" service binder. The constructor wraps the object returned by
 * ActivityManagerNative's getDefault at that moment. inject writes the proxy into whichever holder
 * the running platform keeps it in. needsRehook compares the current default with the proxy to
 * tell whether the swap was undone.
 */
package com.seltatra.gaia.client.e.d.activity;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.naked.victims.android.app.ActivityManagerNativeN;
import com.seltatra.gaia.naked.victims.android.app.ActivityManagerN;
import com.seltatra.gaia.naked.victims.android.app.IActivityManagerN;
import com.seltatra.gaia.naked.victims.android.util.SingletonN;

public class ActivityManagerHook implements Hook {
    private ActivityManagerProxy proxy;
    public ActivityManagerHook() {
        // The base object is captured once, here, and inject and needsRehook both work through
        // this one proxy instance.
        proxy = new ActivityManagerProxy(ActivityManagerNativeN.G.getDefault.call());
    }

    @Override
    public void inject() {
        // Swap the system's IActivityManager instance for the proxy, wherever this platform keeps it
        if (BuildCompat.isNougatPreviewOrLater()) {
            Object singleton = ActivityManagerN.O26.IActivityManagerSingleton.get();
            SingletonN.G.mInstance.set(singleton, proxy.getProxy());
        } else if (ActivityManagerNativeN._N25.gDefault.type() == IActivityManagerN.G.ORG_CLASS) {
            ActivityManagerNativeN._N25.gDefault.set(proxy.getProxy());
        } else if (ActivityManagerNativeN._N25.gDefault.type() == SingletonN.G.ORG_CLASS) {
            Object singleton = ActivityManagerNativeN._N25.gDefault.get();
            SingletonN.G.mInstance.set(singleton, proxy.getProxy());
        }
        // One factory is built around the same base object and shared with the binder hook, so
        // calls through the service binder meet the same hooks as calls through the replaced
        // default.
        final ProxyFactory<IInterface> hookFactory = new ProxyFactory<>(proxy.getBaseObject());
        hookFactory.addHooks(proxy);
        new BinderHook("activity", proxy.getBaseObject()) {

            @Override
            protected ProxyFactory<IInterface> createHookHandler(IInterface baseObject) {
                return hookFactory;
            }

        }.inject();
    }

    @Override
    public boolean needsRehook() {
        // This is a reference comparison, so any other object in the default slot, including the
        // original one, reports that a rehook is needed.
        return ActivityManagerNativeN.G.getDefault.call() != proxy.getProxy();
    }
}
