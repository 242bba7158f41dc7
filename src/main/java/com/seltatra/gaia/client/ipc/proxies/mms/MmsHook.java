/*
 * Binds to the "imms" binder service through the IMmsN stub and wraps the service interface in an
 * AnnotatedProxyFactory. Its installHooks adds a HostIdentityHook by method name for each listed
 * call, the same hook type whose replaceIdentity the notification hook applies to arguments.
 * Sending and downloading MMS, importing messages and working on stored messages, conversations
 * and drafts therefore all carry the host package. Sending and downloading are covered, and so are
 * the calls that change the stored message database.
 */
package com.seltatra.gaia.client.ipc.proxies.mms;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.IMmsN;

/**
 * Hooks the "imms" service: MMS sent, downloaded or stored by a guest go as the host package's.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MmsHook extends BinderHook {

    public MmsHook() {
        super("imms", IMmsN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface passed in as base; the hooks are added in installHooks.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Sending, downloading, importing, deleting, archiving, draft and auto-persist
                // calls each get the same hook, so none of them reaches the service with the
                // guest's package.
                addHook(new HostIdentityHook("sendMessage"));
                addHook(new HostIdentityHook("downloadMessage"));
                addHook(new HostIdentityHook("importTextMessage"));
                addHook(new HostIdentityHook("importMultimediaMessage"));
                addHook(new HostIdentityHook("deleteStoredMessage"));
                addHook(new HostIdentityHook("deleteStoredConversation"));
                addHook(new HostIdentityHook("updateStoredMessageStatus"));
                addHook(new HostIdentityHook("archiveStoredConversation"));
                addHook(new HostIdentityHook("addTextMessageDraft"));
                addHook(new HostIdentityHook("addMultimediaMessageDraft"));
                addHook(new HostIdentityHook("sendStoredMessage"));
                addHook(new HostIdentityHook("setAutoPersisting"));
            }
        };
    }
}
