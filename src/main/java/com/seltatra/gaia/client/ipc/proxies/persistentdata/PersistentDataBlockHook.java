/*
 * Binds to the "persistent_data_block" binder service through its stub and wraps the service
 * interface in an AnnotatedProxyFactory. Each listed call is answered by a ConstantResultHook with
 * a fixed value. So a guest sees an empty, zero-sized block with OEM unlock off, while its write,
 * wipe and unlock-setting calls get a fixed answer.
 */
package com.seltatra.gaia.client.ipc.proxies.persistentdata;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ConstantResultHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.service.persistentdata.IPersistentDataBlockServiceN;

/**
 * Hooks the "persistent_data_block" service. The block is the device owner's: a guest reads it as
 * empty and its writes and wipes are dropped.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PersistentDataBlockHook extends BinderHook {

    public PersistentDataBlockHook() {
        super("persistent_data_block", IPersistentDataBlockServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Each value has the type its call returns: -1 for write, an empty array for read,
                // null for the void calls, and 0L so that getMaximumDataBlockSize gets a Long for
                // its long result.
                addHook(new ConstantResultHook("write", -1));
                addHook(new ConstantResultHook("read", new byte[0]));
                addHook(new ConstantResultHook("wipe", null));
                addHook(new ConstantResultHook("getDataBlockSize", 0));
                addHook(new ConstantResultHook("getMaximumDataBlockSize", 0L));
                addHook(new ConstantResultHook("setOemUnlockEnabled", null));
                // OEM unlock reads as off and the flash lock state as 0, whatever the device
                // holds.
                addHook(new ConstantResultHook("getOemUnlockEnabled", false));
                addHook(new ConstantResultHook("getFlashLockState", 0));
            }
        };
    }
}
