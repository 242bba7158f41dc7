/*
 * Routes the autofill system service binder through a proxy built by an AnnotatedProxyFactory
 * around the current binder. The constructor supplies the service name and the asInterface
 * converter, and installHooks registers three hooks. Session start and update calls are logged and
 * answered with 0 without reaching the real service. isServiceEnabled has its arguments passed
 * through ArgUtils.adjustArgs before the normal proxy decision.
 */
package com.seltatra.gaia.client.hook.proxies.autofill;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.support.annotation.RequiresApi;
import android.view.autofill.AutofillManager;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.utils.ArgUtils;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.view.IAutoFillManagerN;

import java.lang.reflect.Method;

/**
 * AutofillManager and its service only exist from API 26 (O), so this hook is only valid on those
 * releases.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class AutofillServiceHook extends BinderHook {
    private static final String TAG = GaiaConstants.getClassTag(AutofillServiceHook.class);

    public AutofillServiceHook(final Context hostContext) {
        // The name is looked up from the manager class rather than a Context constant, giving the
        // name the autofill service is registered under.
        super(hostContext.getSystemServiceName(AutofillManager.class),
                IAutoFillManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory createHookHandler(IInterface currentBinder) {
        return createBinderHook(currentBinder);
    }

    protected AnnotatedProxyFactory<IInterface> createBinderHook(IInterface currentBinder) {
        return new AnnotatedProxyFactory<IInterface>(currentBinder) {

            @Override
            protected void installHooks() {
                addHook(new MethodHook() {

                    @Override
                    public Object invokeMethod(Object proxy, Method method, Object... args) {
                        Logger.log(TAG, "method: " + this.getMethodName(), (Object) args);
                        // The body never calls the real method, so no autofill session is created;
                        // 0 goes back boxed as an Integer.
                        return 0;
                    }

                    @Override
                    public String getMethodName() {
                        return "updateOrRestartSession";
                    }
                });

                addHook(new MethodHook() {

                    @Override
                    public Object invokeMethod(Object proxy, Method method, Object... args) {
                        Logger.log(TAG, "method: " + this.getMethodName(), (Object) args);
                        return 0;
                    }

                    @Override
                    public String getMethodName() {
                        return "startSession";
                    }
                });

                addHook(new MethodHook() {
                    @Override
                    public boolean shouldProxy(Object proxy, Method method, Object... args) {
                        Logger.log(TAG, "method: " + this.getMethodName(), (Object) args);
                        // Arguments are adjusted in place before super.shouldProxy sees them, so
                        // the base decision and any later forwarding use the adjusted array.
                        ArgUtils.adjustArgs(args);
                        return super.shouldProxy(proxy, method, args);
                    }

                    @Override
                    public String getMethodName() {
                        return "isServiceEnabled";
                    }
                });

            }
        };
    }
}
