/*
 * Registers the "power" binder service for hooking, with the base interface turned into a
 * PowerProxy.
 */
package com.seltatra.gaia.client.e.d.power;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.os.IPowerManagerN;

public class PowerHook extends BinderHook {
    public PowerHook() {
        super("power", IPowerManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new PowerProxy(base);
    }
}
