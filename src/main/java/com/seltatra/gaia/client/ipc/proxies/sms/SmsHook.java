/*
 * Binds to the "isms" binder service through the ISmsN stub and wraps the service interface in an
 * AnnotatedProxyFactory. Its installHooks adds a HostIdentityHook by method name for each listed
 * call, the hook type whose replaceIdentity the notification hook applies to arguments. SIM
 * message reads, updates and copies, data, text and multipart sends, app-specific SMS tokens and
 * premium SMS permission calls therefore carry the host package. Most calls appear twice, once
 * plain and once in the ForSubscriber form.
 */
package com.seltatra.gaia.client.ipc.proxies.sms;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.ISmsN;

/**
 * Hooks the "isms" service: SMS a guest sends or reads on the SIM go as the host package's.
 */
public class SmsHook extends BinderHook {

    public SmsHook() {
        super("isms", ISmsN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface passed in as base; the hooks are added when installHooks
        // runs.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Each call is listed both plain and as its ForSubscriber form, so a guest gets
                // the same treatment whichever form it uses.
                addHook(new HostIdentityHook("getAllMessagesFromIccEf"));
                addHook(new HostIdentityHook("getAllMessagesFromIccEfForSubscriber"));
                addHook(new HostIdentityHook("updateMessageOnIccEf"));
                addHook(new HostIdentityHook("updateMessageOnIccEfForSubscriber"));
                addHook(new HostIdentityHook("copyMessageToIccEf"));
                addHook(new HostIdentityHook("copyMessageToIccEfForSubscriber"));
                addHook(new HostIdentityHook("sendData"));
                addHook(new HostIdentityHook("sendDataForSubscriber"));
                addHook(new HostIdentityHook("sendText"));
                addHook(new HostIdentityHook("sendTextForSubscriber"));
                addHook(new HostIdentityHook("sendMultipartText"));
                addHook(new HostIdentityHook("sendMultipartTextForSubscriber"));
                addHook(new HostIdentityHook("sendStoredText"));
                addHook(new HostIdentityHook("sendStoredMultipartText"));
                // Token creation and the premium permission calls carry a package of their own,
                // and so get the host identity like the send calls.
                addHook(new HostIdentityHook("createAppSpecificSmsToken"));
                addHook(new HostIdentityHook("createAppSpecificSmsTokenWithPackageInfo"));
                addHook(new HostIdentityHook("getPremiumSmsPermission"));
                addHook(new HostIdentityHook("getPremiumSmsPermissionForSubscriber"));
                addHook(new HostIdentityHook("setPremiumSmsPermission"));
            }
        };
    }
}
