/*
 * Hooks the fingerprint service binder, which is targeted at API 23 and above. An anonymous
 * factory routes six of its calls through ArgFilterHook instances: hardware detection, the
 * enrollment check, authenticate, cancel, the enrolled list and the authenticator id.
 */
package com.seltatra.gaia.client.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ArgFilterHook;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.naked.victims.android.hardware.fingerprint.IFingerprintServiceN;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintService extends BinderHook {
    public FingerprintService() {
        super(Context.FINGERPRINT_SERVICE, IFingerprintServiceN.G.Stub.asInterface);
    }

    @Override
    protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
        return new AnnotatedProxyFactory<IInterface>(object) {
            @Override
            protected void installHooks() {
                // There is one hook per method name; a fingerprint call whose name is not in this
                // list gets no ArgFilterHook from this factory.
                addHook(new ArgFilterHook("isHardwareDetected"));
                addHook(new ArgFilterHook("hasEnrolledFingerprints"));
                addHook(new ArgFilterHook("authenticate"));
                addHook(new ArgFilterHook("cancelAuthentication"));
                addHook(new ArgFilterHook("getEnrolledFingerprints"));
                addHook(new ArgFilterHook("getAuthenticatorId"));
            }
        };
    }

}
