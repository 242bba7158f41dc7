/*
 * Binds to the "isub" binder service through the L21 stub of ISubN and wraps the service interface
 * in an AnnotatedProxyFactory. Its installHooks adds a HostIdentityHook by method name for each
 * listed call, the hook type whose replaceIdentity the notification hook applies to arguments. So
 * a guest's lookups of subscription lists, counts, single subscriptions, groups, phone numbers and
 * subscription properties are made as the host package.
 */
package com.seltatra.gaia.client.ipc.proxies.subscription;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.ISubN;

/**
 * Hooks the "isub" service: a guest reads the SIM subscriptions as the host package.
 */
public class SubscriptionHook extends BinderHook {

    public SubscriptionHook() {
        // Unlike the other services here, this one binds through the L21 stub of ISubN.
        super("isub", ISubN.L21.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface passed in as base; the hooks are added in installHooks.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // List, count and single-subscription lookups are all covered, along with group,
                // opportunistic, phone number and property queries.
                addHook(new HostIdentityHook("getAllSubInfoList"));
                addHook(new HostIdentityHook("getAllSubInfoCount"));
                addHook(new HostIdentityHook("getActiveSubscriptionInfo"));
                addHook(new HostIdentityHook("getActiveSubscriptionInfoForIccId"));
                addHook(new HostIdentityHook("getActiveSubscriptionInfoForSimSlotIndex"));
                addHook(new HostIdentityHook("getActiveSubscriptionInfoList"));
                addHook(new HostIdentityHook("getActiveSubInfoCount"));
                addHook(new HostIdentityHook("getAvailableSubscriptionInfoList"));
                addHook(new HostIdentityHook("getAccessibleSubscriptionInfoList"));
                addHook(new HostIdentityHook("getOpportunisticSubscriptions"));
                addHook(new HostIdentityHook("getSubscriptionsInGroup"));
                addHook(new HostIdentityHook("getPhoneNumber"));
                addHook(new HostIdentityHook("getPhoneNumberFromFirstAvailableSource"));
                addHook(new HostIdentityHook("getSubscriptionProperty"));
            }
        };
    }
}
