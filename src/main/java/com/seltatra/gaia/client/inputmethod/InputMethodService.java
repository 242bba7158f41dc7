/*
 * Hooks the input method manager's binder, which is read from the mService field of the manager
 * instance, and installs the hooks declared in InputMethodHooks. After the usual BinderHook
 * injection, inject also writes the proxy back into that manager field, so calls made through the
 * manager reach the hooks.
 */
package com.seltatra.gaia.client.inputmethod;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyTarget;
import com.seltatra.gaia.naked.victims.com.android.internal.view.inputmethod.InputMethodManagerN;

public class InputMethodService extends BinderHook {

    public InputMethodService() {
        // The binder is read from the manager when the object is built, so the manager must exist
        // by then and this captures the reference from before injection.
        super("input_method", InputMethodManagerN.G.mService.get(ClientContext.get().getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE)));
    }

    @Override
    protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
        return new InputMethodHook(object);
    }

    @Override
    public void inject() {
        super.inject();
        Object imi = ClientContext.get().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager holds its own mService reference, so it is overwritten with the proxy after
        // super.inject().
        InputMethodManagerN.G.mService.set(imi, getHookHandler().getProxy());
    }

    @ProxyTarget(value = InputMethodHooks.class)
    private static class InputMethodHook extends AnnotatedProxyFactory<IInterface> {
        public InputMethodHook(IInterface target) {
            super(target);
        }

        @Override
        protected void installHooks() {
            // Hooks are declared in InputMethodHooks
        }
    }
}
