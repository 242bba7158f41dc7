/*
 * Hooks the "alarm" service binder by building an AlarmMethodHooks factory around the base
 * IInterface, so alarm calls pass through its method hooks.
 */
package com.seltatra.gaia.client.e.d.alarm;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.app.IAlarmManagerN;

public class AlarmManagerHook extends BinderHook {

    public AlarmManagerHook() {
        super("alarm", IAlarmManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory createHookHandler(IInterface baseObject) {
        return createAnnotatedHandler(baseObject);
    }

    /**
     * This is protected, so a subclass can return a different annotated factory while
     * createHookHandler stays the same.
     */
    protected AnnotatedProxyFactory<IInterface> createAnnotatedHandler(
            IInterface baseObject) {
        return new AlarmMethodHooks(baseObject);
    }
}
