/*
 * Hooks the dropbox service binder with an inline factory. Its single hook makes getNextEntry
 * return null, so callers get no entry and the real service is not asked.
 */
package com.seltatra.gaia.client.dropbox;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ConstantResultHook;
import com.seltatra.gaia.naked.victims.com.android.internal.os.IDropBoxManagerServiceN;

public class DropBoxManagerService extends BinderHook {
    public DropBoxManagerService() {
        super(Context.DROPBOX_SERVICE, IDropBoxManagerServiceN.G.Stub.asInterface);
    }

    @Override
    protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
        return new AnnotatedProxyFactory<IInterface>(object) {
            @Override
            protected void installHooks() {
                // Null is passed as the constant, so null itself is the fixed answer for every
                // getNextEntry call.
                addHook(new ConstantResultHook("getNextEntry", null));
            }
        };
    }

}
