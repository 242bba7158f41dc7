/*
 * Registers the "iphonesubinfo" binder service for hooking, with the base interface turned into a
 * PhoneSubInfoProxy.
 */
package com.seltatra.gaia.client.e.d.phonesubinfo;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.IPhoneSubInfoN;

public class PhoneSubInfoHook extends BinderHook {
    public PhoneSubInfoHook() {
        super("iphonesubinfo", IPhoneSubInfoN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new PhoneSubInfoProxy(base);
    }
}
