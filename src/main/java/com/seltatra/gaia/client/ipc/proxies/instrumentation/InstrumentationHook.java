/*
 * Swaps the ActivityThread's mInstrumentation for a GuestInstrumentation that wraps the instance
 * found there. inject installs the wrapper once, and needsRehook reports whether the field no
 * longer holds one. The wrapper copies the original's instance state when built. Each overridden
 * callback runs the engine's fix-ups and the listener from ListenerRegistry first and delegates to
 * the original last. Callbacks it does not override run on the copied state.
 */
package com.seltatra.gaia.client.ipc.proxies.instrumentation;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ListenerRegistry;
import com.seltatra.gaia.client.fixer.ActivityFixer;
import com.seltatra.gaia.client.fixer.ContextFixer;
import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.client.listener.ActivityLifecycleListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Puts an Instrumentation of the engine in place of the ActivityThread's, so that each activity
 * and application callback is told to the ActivityLifecycleListener set in ListenerRegistry, and a
 * created activity is fixed up by ActivityFixer, before the original Instrumentation handles it.
 */
public class InstrumentationHook implements Hook {

    private static final InstrumentationHook INSTANCE = new InstrumentationHook();

    public static InstrumentationHook getInstance() {
        return INSTANCE;
    }

    private InstrumentationHook() {
    }

    private static Field getInstrumentationField() throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class of the ActivityThread object, not its
        // superclasses, so a subclass there would make this throw NoSuchFieldException.
        Field field = ClientContext.get().getActivityThread().getClass().getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        return field;
    }

    @Override
    public void inject() {
        try {
            Field field = getInstrumentationField();
            Object activityThread = ClientContext.get().getActivityThread();
            Instrumentation current = (Instrumentation) field.get(activityThread);
            // Returns early when a wrapper is already installed, so repeated inject calls never
            // wrap a wrapper.
            if (current instanceof GuestInstrumentation) {
                return;
            }
            // The GuestInstrumentation constructor can throw IllegalAccessException. Like a
            // missing field, it is a ReflectiveOperationException and becomes the
            // IllegalStateException below.
            field.set(activityThread, new GuestInstrumentation(current));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Instrumentation not replaced", e);
        }
    }

    @Override
    public boolean needsRehook() {
        try {
            return !(getInstrumentationField().get(ClientContext.get().getActivityThread())
                    instanceof GuestInstrumentation);
        } catch (ReflectiveOperationException e) {
            // A reflection failure reports false, so a lookup that cannot succeed never asks for a
            // rehook.
            return false;
        }
    }

    private static ActivityLifecycleListener getListener() {
        ActivityLifecycleListener listener = ListenerRegistry.getInstance().getActivityLifecycleListener();
        // Falls back to ActivityLifecycleListener.EMPTY so the callbacks below need no null check
        // when no listener is registered.
        return listener != null ? listener : ActivityLifecycleListener.EMPTY;
    }

    /**
     * Takes over the state of the original (the thread, the monitors, ...) and hands every
     * lifecycle call to it after telling the listener.
     */
    static class GuestInstrumentation extends Instrumentation {
        private final Instrumentation base;

        GuestInstrumentation(Instrumentation base) throws IllegalAccessException {
            this.base = base;
            // Copies each instance field declared on Instrumentation itself, not a subclass's,
            // from base into this object. Callbacks this class does not override run the inherited
            // code on this object, so they need the original's values. Static fields are skipped
            // because they are shared anyway.
            for (Field field : Instrumentation.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(this, field.get(base));
            }
        }

        @Override
        public Application newApplication(ClassLoader cl, String className, Context context)
                throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            // The original creates the application first, and the listener sees it only
            // afterwards.
            Application app = base.newApplication(cl, className, context);
            getListener().onAppAttach(app);
            return app;
        }

        @Override
        public void callApplicationOnCreate(Application app) {
            // The context is fixed before the listener runs and before base runs the application's
            // onCreate.
            ContextFixer.fixContext(app);
            getListener().onAppCreate(app);
            base.callApplicationOnCreate(app);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // ActivityFixer runs before the listener and before the activity's onCreate; the other
            // overload keeps the same order.
            ActivityFixer.fixActivity(activity);
            getListener().onActivityCreate(activity);
            base.callActivityOnCreate(activity, icicle);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
            ActivityFixer.fixActivity(activity);
            getListener().onActivityCreate(activity);
            base.callActivityOnCreate(activity, icicle, persistentState);
        }

        @Override
        public void callActivityOnNewIntent(Activity activity, Intent intent) {
            // Only the intent reaches the listener, not the activity it is delivered to.
            getListener().onIntent(intent);
            base.callActivityOnNewIntent(activity, intent);
        }

        @Override
        public void callActivityOnStart(Activity activity) {
            getListener().onActivityStart(activity);
            base.callActivityOnStart(activity);
        }

        @Override
        public void callActivityOnRestart(Activity activity) {
            getListener().onActivityRestart(activity);
            base.callActivityOnRestart(activity);
        }

        @Override
        public void callActivityOnResume(Activity activity) {
            getListener().onActivityResume(activity);
            base.callActivityOnResume(activity);
        }

        @Override
        public void callActivityOnPause(Activity activity) {
            getListener().onActivityPause(activity);
            base.callActivityOnPause(activity);
        }

        @Override
        public void callActivityOnStop(Activity activity) {
            getListener().onActivityStop(activity);
            base.callActivityOnStop(activity);
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            getListener().onActivityDestroy(activity);
            base.callActivityOnDestroy(activity);
        }

        @Override
        public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
            getListener().onActivitySaveState(activity);
            base.callActivityOnSaveInstanceState(activity, outState);
        }
    }
}
