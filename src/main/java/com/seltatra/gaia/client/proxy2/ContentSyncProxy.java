/*
 * Client-side forwarder for content-observer and sync-adapter calls. Most public methods fetch the
 * remote IGaiaContentService through serviceFetcher and call the method of the same name with the
 * same arguments in the same order. The only state an instance keeps is serviceFetcher, built once
 * in the constructor, and getService() asks it again on every call. A RemoteException is logged
 * under TAG and then passed to ClientContext.onRemoteException; methods with a result return its
 * value in place of the remote result, and void methods discard it. Any other exception, such as a
 * RuntimeException from getService() or the call itself, is not caught here and reaches the
 * caller.
 */
package com.seltatra.gaia.client.proxy2;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.SyncStatusInfo;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.IGaiaContentService;

import java.util.List;

public class ContentSyncProxy {

    private static final String TAG = GaiaConstants.getClassTag(ContentSyncProxy.class);

    /**
     * Holds the service name, interface class and Stub.asInterface converter, and is the only
     * field each forwarding method relies on, through getService().
     */
    private ServiceProvider<IGaiaContentService> serviceFetcher;

    private static ContentSyncProxy INSTANCE;
    static {
        // Created eagerly when the class is initialised, and INSTANCE is assigned nowhere else, so
        // getInstance() never returns null. The constructor stays public, so other instances with
        // their own ServiceProvider can still be made and do not share INSTANCE.
        INSTANCE = new ContentSyncProxy();
    }

    public static ContentSyncProxy getInstance() {
        return INSTANCE;
    }

    public ContentSyncProxy() {
        // The service is looked up under the name "content" (the system's own name of its content
        // service), and the binder is turned into IGaiaContentService through Stub.asInterface.
        serviceFetcher = new ServiceProvider<>("content", IGaiaContentService.class, IGaiaContentService.Stub::asInterface);
    }

    /**
     * Nothing is cached in this class: each forwarding call uses whatever ServiceProvider.get()
     * returns at that moment.
     */
    public IGaiaContentService getService() {
        return serviceFetcher.get();
    }

    /**
     * userHandle and targetSdkVersion are forwarded unchanged; no range or null checks happen here.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendants,
                                        IContentObserver observer, int userHandle, int targetSdkVersion) {
        try {
            getService().registerContentObserver(uri, notifyForDescendants, observer, userHandle, targetSdkVersion);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * The proxy keeps no record of registered observers. Removal depends entirely on the observer
     * object handed to the service here.
     */
    public void unregisterContentObserver(IContentObserver observer) {
        try {
            getService().unregisterContentObserver(observer);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * callingPid, userHandle and targetSdkVersion all come from the caller and are forwarded as
     * they are; nothing here fills in the current process id.
     */
    public void notifyChange(Uri uri, IContentObserver observer,
                             boolean observerWantsSelfNotifications, int userHandle, int targetSdkVersion, int callingPid) {
        try {
            getService().notifyChange(uri, observer, observerWantsSelfNotifications,
                userHandle, targetSdkVersion, callingPid);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * No validation of account, authority or extras happens here, so an empty or null Bundle goes
     * to the service as given.
     */
    public void requestSync(Account account, String authority,
                            Bundle extras) {
        try {
            getService().requestSync(account, authority, extras);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void sync(SyncRequest request) {
        try {
            getService().sync(request);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * This and the other AsUser variants differ from their plain counterparts only by the extra
     * userId, which is forwarded unchanged. Choosing the user is the caller's job.
     */
    public void syncAsUser(SyncRequest request, int userId) {
        try {
            getService().syncAsUser(request, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * cn is forwarded alongside account and authority, and null values are not replaced before the
     * call.
     */
    public void cancelSync(Account account, String authority, ComponentName cn) {
        try {
            getService().cancelSync(account, authority, cn);

        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void cancelSyncAsUser(Account account, String authority, ComponentName cn,
                                 int userId) {
        try {
            getService().cancelSyncAsUser(account, authority, cn, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * After a RemoteException, the boolean returned is whatever ClientContext.onRemoteException
     * yields, not a value chosen in this class.
     */
    public boolean getSyncAutomatically(Account account, String providerName) {
        try {
            return getService().getSyncAutomatically(account, providerName);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public boolean getSyncAutomaticallyAsUser(Account account, String authority, int userId) {
        try {
            return getService().getSyncAutomaticallyAsUser(account, authority, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public void setSyncAutomatically(Account account, String providerName, boolean sync) {
        try {
            getService().setSyncAutomatically(account, providerName, sync);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void setSyncAutomaticallyAsUser(Account account, String providerName, boolean sync,
                                           int userId) {
        try {
            getService().setSyncAutomaticallyAsUser(account, providerName, sync, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * The list comes straight from the service. On failure, the result again comes from
     * ClientContext.onRemoteException; the proxy adds no null-to-empty conversion of its own.
     */
    public List<PeriodicSync> getPeriodicSyncs(Account account,
                                                         String providerName, ComponentName cname) {
        try {
            return getService().getPeriodicSyncs(account, providerName, cname);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    /**
     * pollFrequency is forwarded without unit conversion or bounds check, so a caller passing 3600
     * makes the service receive exactly 3600.
     */
    public void addPeriodicSync(Account account, String authority,
                                Bundle extras, long pollFrequency) {
        try {
            getService().addPeriodicSync(account, authority, extras, pollFrequency);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void removePeriodicSync(Account account, String authority,
                                   Bundle extras) {
        try {
            getService().removePeriodicSync(account, authority, extras);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * Returns the raw int from the service, so any meaning of negative, zero or positive values is
     * decided there. After a failure, the int comes from ClientContext.onRemoteException.
     */
    public int getIsSyncable(Account account, String providerName) {
        try {
            return getService().getIsSyncable(account, providerName);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public int getIsSyncableAsUser(Account account, String providerName, int userId) {
        try {
            return getService().getIsSyncableAsUser(account, providerName, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    /**
     * syncable is forwarded unchecked, so any int, including a negative one, reaches the service.
     */
    public void setIsSyncable(Account account, String providerName, int syncable) {
        try {
            getService().setIsSyncable(account, providerName, syncable);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    /**
     * The flag is tied to no account or authority, and it goes to the service without a userId,
     * unlike setMasterSyncAutomaticallyAsUser below.
     */
    public void setMasterSyncAutomatically(boolean flag) {
        try {
            getService().setMasterSyncAutomatically(flag);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void setMasterSyncAutomaticallyAsUser(boolean flag, int userId) {
        try {
            getService().setMasterSyncAutomaticallyAsUser(flag, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public boolean getMasterSyncAutomatically() {
        try {
            return getService().getMasterSyncAutomatically();
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public boolean getMasterSyncAutomaticallyAsUser(int userId) {
        try {
            return getService().getMasterSyncAutomaticallyAsUser(userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    /**
     * The array from the service is handed back directly, without being copied or filtered here.
     */
    public SyncAdapterType[] getSyncAdapterTypes() {
        try {
            return getService().getSyncAdapterTypes();
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public SyncAdapterType[] getSyncAdapterTypesAsUser(int userId) {
        try {
            return getService().getSyncAdapterTypesAsUser(userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public boolean isSyncActive(Account account, String authority, ComponentName cname) {
        try {
            return getService().isSyncActive(account, authority, cname);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public boolean isSyncPending(Account account, String authority, ComponentName cname) {
        try {
            return getService().isSyncPending(account, authority, cname);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public boolean isSyncPendingAsUser(Account account, String authority, ComponentName cname,
                                       int userId) {
        try {
            return getService().isSyncPendingAsUser(account, authority, cname, userId);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            return ClientContext.onRemoteException(e);
        }
    }

    public SyncStatusInfo getSyncStatus(Account account, String authority, ComponentName cname) {
        Logger.error(TAG, "not implement in MethodProxy yet!");
        return null;
    }

    public SyncStatusInfo getSyncStatusAsUser(Account account, String authority, ComponentName cname, int userId) {
        Logger.error(TAG, "not implement in MethodProxy yet!");
        return null;
    }

    /**
     * mask is forwarded unchanged. The same callback object is what removeStatusChangeListener
     * below takes to detach it.
     */
    public void addStatusChangeListener(int mask, ISyncStatusObserver callback) {
        try {
            getService().addStatusChangeListener(mask, callback);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

    public void removeStatusChangeListener(ISyncStatusObserver callback) {
        try {
            getService().removeStatusChangeListener(callback);
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
            ClientContext.onRemoteException(e);
        }
    }

}
