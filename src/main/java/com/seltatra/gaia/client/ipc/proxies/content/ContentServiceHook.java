/*
 * Routes calls of the platform content service through three observer hooks and a block of sync
 * hooks. isGuestUri splits register and notify calls: a uri whose authority resolves to a guest
 * provider goes to ContentSyncProxy, and any other passes to the system call. A single
 * notifyChange can do both. Every sync call is answered by ContentSyncProxy and never reaches the
 * system. Where a call takes a user, the hooks pass getCallingUserId instead of reading the
 * argument.
 */
package com.seltatra.gaia.client.ipc.proxies.content;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Process;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.client.proxy2.ContentSyncProxy;
import com.seltatra.gaia.naked.victims.android.content.IContentServiceN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hooks the "content" service. Observers of a guest provider's uris and the changes to them go to
 * the engine's content service, as the system does not know those providers; other uris stay with
 * the system. Sync settings and requests are the engine's, whose accounts and sync adapters the
 * guests have. Each release may add trailing arguments (a calling package, a user), so the
 * arguments are read from the front.
 */
public class ContentServiceHook extends BinderHook {

    /**
     * The service is looked up by the literal name "content" and turned into an interface by the
     * stub's asInterface converter.
     */
    public ContentServiceHook() {
        super("content", IContentServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new RegisterObserverHook());
                addHook(new UnregisterObserverHook());
                addHook(new NotifyChangeHook());
                // addSyncHooks takes the factory itself, so its anonymous SyncHook subclasses are
                // registered through the same addHook as the observer hooks.
                addSyncHooks(this);
            }
        };
    }

    /**
     * True only when the uri, its authority and the provider that MethodHook.resolveProviderInfo
     * finds for that authority are all non-null. A null uri, or one without an authority, counts
     * as a system uri, and the caller forwards it unchanged.
     */
    static boolean isGuestUri(Uri uri) {
        return uri != null && uri.getAuthority() != null && MethodHook.resolveProviderInfo(uri.getAuthority()) != null;
    }

    /**
     * registerContentObserver(uri, notifyForDescendants, observer, userHandle, targetSdkVersion).
     */
    static class RegisterObserverHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "registerContentObserver";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // Only the uri decides the route. For a system uri the call is forwarded with its
            // arguments untouched, including the caller's user handle.
            Uri uri = (Uri) args[0];
            if (!isGuestUri(uri)) {
                return super.invokeMethod(who, method, args);
            }
            // A call with fewer than five arguments carries no target SDK, so 0 is passed. With
            // five or more, the fifth is unboxed and must be an Integer.
            int targetSdk = args.length > 4 ? (Integer) args[4] : 0;
            // The user comes from getCallingUserId rather than args[3], so the handle the guest
            // sent is ignored for guest uris.
            ContentSyncProxy.getInstance().registerContentObserver(uri, (Boolean) args[1],
                    (IContentObserver) args[2], getCallingUserId(), targetSdk);
            // The system never receives this registration; null stands for the void result.
            return null;
        }
    }

    /**
     * The observer may be registered with either, so both forget it.
     */
    static class UnregisterObserverHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "unregisterContentObserver";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // The engine is told first, and the system call always follows whatever the observer's
            // route was, since nothing here records where it was registered.
            ContentSyncProxy.getInstance().unregisterContentObserver((IContentObserver) args[0]);
            return super.invokeMethod(who, method, args);
        }
    }

    /**
     * notifyChange(uri or uris, observer, observerWantsSelfNotifications, flags, userHandle,
     * targetSdkVersion, ...): the guest uris are told to the engine, the rest to the system.
     */
    static class NotifyChangeHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "notifyChange";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // Newer releases pass an array of uris and older ones a single uri; both are handled
            // as an array. A null single uri becomes a one-element array, fails isGuestUri and
            // ends up in systemUris.
            Uri[] uris = args[0] instanceof Uri[] ? (Uri[]) args[0] : new Uri[]{(Uri) args[0]};
            IContentObserver observer = (IContentObserver) args[1];
            boolean selfNotify = (Boolean) args[2];
            // Unlike the register hook, this checks the type before unboxing, so a missing or
            // non-Integer sixth argument yields 0 rather than an exception.
            int targetSdk = args.length > 5 && args[5] instanceof Integer ? (Integer) args[5] : 0;
            List<Uri> systemUris = new ArrayList<>();
            for (Uri uri : uris) {
                if (isGuestUri(uri)) {
                    // Each guest uri is notified separately, with the same observer and
                    // self-notify flag, the calling user and this process's pid.
                    ContentSyncProxy.getInstance().notifyChange(uri, observer, selfNotify,
                            getCallingUserId(), targetSdk, Process.myPid());
                } else {
                    systemUris.add(uri);
                }
            }
            // When every uri was a guest uri, the system is not called and null is returned. For
            // example, notifyChange([guestA, guestB]) ends here after two engine notifications.
            if (systemUris.isEmpty()) {
                return null;
            }
            // Only the array form is narrowed: for [guestA, systemB], args[0] becomes [systemB]. A
            // single uri that reaches this point is already a system uri, so args[0] is left as it
            // is.
            if (args[0] instanceof Uri[]) {
                args[0] = systemUris.toArray(new Uri[0]);
            }
            // args is rewritten in place by HostIdentityHook.replaceIdentity before the remaining
            // uris go to the system call.
            HostIdentityHook.replaceIdentity(args);
            return super.invokeMethod(who, method, args);
        }
    }

    /**
     * A sync call answered by the engine from the leading arguments.
     */
    abstract static class SyncHook extends NamedHook {
        SyncHook(String methodName) {
            super(methodName);
        }

        /**
         * Returns whatever call gives and never invokes the wrapped method, so the system service
         * sees none of these calls.
         */
        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            return call(ContentSyncProxy.getInstance(), args);
        }

        /**
         * Receives the raw argument array; each subclass casts the leading entries it needs and
         * ignores any trailing ones a release appends.
         */
        abstract Object call(ContentSyncProxy proxy, Object[] args);
    }

    /**
     * Registers one anonymous SyncHook per sync method. Plain and AsUser variants differ only in
     * the user: the AsUser ones pass getCallingUserId, never the user argument sent. Setters and
     * requests return null for the void platform methods, and getters return the engine's answer.
     * The casts unbox, so a null Boolean, Integer or Long argument throws NullPointerException.
     */
    static void addSyncHooks(ProxyFactory<IInterface> factory) {
        factory.addHook(new SyncHook("requestSync") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.requestSync((Account) args[0], (String) args[1], (Bundle) args[2]);
                return null;
            }
        });
        factory.addHook(new SyncHook("sync") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.sync((SyncRequest) args[0]);
                return null;
            }
        });
        factory.addHook(new SyncHook("syncAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.syncAsUser((SyncRequest) args[0], getCallingUserId());
                return null;
            }
        });
        factory.addHook(new SyncHook("cancelSync") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.cancelSync((Account) args[0], (String) args[1], (ComponentName) args[2]);
                return null;
            }
        });
        factory.addHook(new SyncHook("cancelSyncAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.cancelSyncAsUser((Account) args[0], (String) args[1], (ComponentName) args[2], getCallingUserId());
                return null;
            }
        });
        factory.addHook(new SyncHook("getSyncAutomatically") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getSyncAutomatically((Account) args[0], (String) args[1]);
            }
        });
        factory.addHook(new SyncHook("getSyncAutomaticallyAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getSyncAutomaticallyAsUser((Account) args[0], (String) args[1], getCallingUserId());
            }
        });
        factory.addHook(new SyncHook("setSyncAutomatically") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.setSyncAutomatically((Account) args[0], (String) args[1], (Boolean) args[2]);
                return null;
            }
        });
        factory.addHook(new SyncHook("setSyncAutomaticallyAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.setSyncAutomaticallyAsUser((Account) args[0], (String) args[1], (Boolean) args[2], getCallingUserId());
                return null;
            }
        });
        factory.addHook(new SyncHook("getPeriodicSyncs") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getPeriodicSyncs((Account) args[0], (String) args[1], (ComponentName) args[2]);
            }
        });
        factory.addHook(new SyncHook("addPeriodicSync") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                // The fourth argument is cast to Long, which is how reflection boxes a long
                // parameter.
                proxy.addPeriodicSync((Account) args[0], (String) args[1], (Bundle) args[2], (Long) args[3]);
                return null;
            }
        });
        factory.addHook(new SyncHook("removePeriodicSync") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.removePeriodicSync((Account) args[0], (String) args[1], (Bundle) args[2]);
                return null;
            }
        });
        factory.addHook(new SyncHook("getIsSyncable") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getIsSyncable((Account) args[0], (String) args[1]);
            }
        });
        factory.addHook(new SyncHook("getIsSyncableAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getIsSyncableAsUser((Account) args[0], (String) args[1], getCallingUserId());
            }
        });
        factory.addHook(new SyncHook("setIsSyncable") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.setIsSyncable((Account) args[0], (String) args[1], (Integer) args[2]);
                return null;
            }
        });
        factory.addHook(new SyncHook("setMasterSyncAutomatically") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.setMasterSyncAutomatically((Boolean) args[0]);
                return null;
            }
        });
        factory.addHook(new SyncHook("setMasterSyncAutomaticallyAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.setMasterSyncAutomaticallyAsUser((Boolean) args[0], getCallingUserId());
                return null;
            }
        });
        factory.addHook(new SyncHook("getMasterSyncAutomatically") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getMasterSyncAutomatically();
            }
        });
        factory.addHook(new SyncHook("getMasterSyncAutomaticallyAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getMasterSyncAutomaticallyAsUser(getCallingUserId());
            }
        });
        factory.addHook(new SyncHook("getSyncAdapterTypes") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getSyncAdapterTypes();
            }
        });
        factory.addHook(new SyncHook("getSyncAdapterTypesAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.getSyncAdapterTypesAsUser(getCallingUserId());
            }
        });
        factory.addHook(new SyncHook("isSyncActive") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.isSyncActive((Account) args[0], (String) args[1], (ComponentName) args[2]);
            }
        });
        factory.addHook(new SyncHook("isSyncPending") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.isSyncPending((Account) args[0], (String) args[1], (ComponentName) args[2]);
            }
        });
        factory.addHook(new SyncHook("isSyncPendingAsUser") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                return proxy.isSyncPendingAsUser((Account) args[0], (String) args[1], (ComponentName) args[2], getCallingUserId());
            }
        });
        factory.addHook(new SyncHook("addStatusChangeListener") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                // The Integer first argument is unboxed and handed to the engine with the
                // observer; removal passes only the observer.
                proxy.addStatusChangeListener((Integer) args[0], (ISyncStatusObserver) args[1]);
                return null;
            }
        });
        factory.addHook(new SyncHook("removeStatusChangeListener") {
            @Override
            Object call(ContentSyncProxy proxy, Object[] args) {
                proxy.removeStatusChangeListener((ISyncStatusObserver) args[0]);
                return null;
            }
        });
    }
}
