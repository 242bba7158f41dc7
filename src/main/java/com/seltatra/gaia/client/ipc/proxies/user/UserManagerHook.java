/*
 * Wraps the real user-manager binder interface so that eleven calls go through HostIdentityHook:
 * application restrictions, user restrictions, the user account, profiles and user state.
 * BinderHook is given the service name and the converter from binder to interface.
 * createHookHandler returns a proxy factory over the real interface, and its installHooks
 * registers each hook by method name.
 */
package com.seltatra.gaia.client.ipc.proxies.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.os.IUserManagerN;

/**
 * Hooks the "user" service: a guest's application restrictions are asked for as the host package's.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class UserManagerHook extends BinderHook {

    public UserManagerHook() {
        super(Context.USER_SERVICE, IUserManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // getApplicationRestrictions and its ForUser variant are listed separately,
                // because hooks match by method name, so each differently named variant needs its
                // own entry.
                addHook(new HostIdentityHook("getApplicationRestrictions"));
                addHook(new HostIdentityHook("getApplicationRestrictionsForUser"));
                addHook(new HostIdentityHook("setApplicationRestrictions"));
                addHook(new HostIdentityHook("getUserRestrictions"));
                addHook(new HostIdentityHook("hasUserRestriction"));
                addHook(new HostIdentityHook("getUserAccount"));
                addHook(new HostIdentityHook("getProfileParent"));
                addHook(new HostIdentityHook("getProfiles"));
                addHook(new HostIdentityHook("isUserUnlocked"));
                addHook(new HostIdentityHook("isUserRunning"));
                addHook(new HostIdentityHook("getUserInfo"));
            }
        };
    }
}
