/*
 * Holds the guests' content observers and sync settings in memory. Observers sit in a list with
 * death links; notifyChange picks the matching entries under the list's lock and then calls each
 * one outside it. Sync settings are maps keyed by the string key() builds from user, account and
 * authority; every setter stores under this object's lock and then tells the status listeners
 * whose mask covers the change. A sync request looks up the adapter by parsing the installed
 * guests' service meta-data on each call, registers an ActiveSync under the same key, and binds
 * the adapter's service; the bound service starts the sync, and onFinished or cancel unregisters
 * and unbinds it. init must run before get or getService return anything but null.
 */
package com.seltatra.gaia.server.content;

import android.accounts.Account;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ObjectUtils;
import com.seltatra.gaia.naked.victims.android.content.SyncAdapterTypeN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.server.CallingGuest;
import com.seltatra.gaia.server.IGaiaContentService;
import com.seltatra.gaia.server.accounts.AuthenticatorHelper;
import com.seltatra.gaia.server.am.ActivityManagerService;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageRegistry;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content observers and sync settings of the guests. A change a guest notifies reaches the
 * observers other guests registered for the same uri; the sync settings are kept per virtual user,
 * account and authority, and the sync adapters are those the installed guests declare, which run
 * the syncs the guests request.
 */
public class ContentService extends IGaiaContentService.Stub {
    private static final String TAG = GaiaConstants.getClassTag(ContentService.class);

    /**
     * Serves three roles: the intent action the adapter's service is bound with, the action its
     * intent filter is matched on, and the meta-data name its XML is loaded under.
     */
    private static final String SYNC_ADAPTER_ACTION = "android.content.SyncAdapter";
    /**
     * Namespace of the android: attributes read from a sync-adapter element.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * A user handle of -1 on either the observer or the change matches every user.
     */
    private static final int USER_ALL = -1;

    /**
     * Set once by init; null until then.
     */
    private static ContentService sInstance;

    private final Context context;
    /**
     * Guarded by its own monitor, not by this object's, so notifications don't wait on sync
     * settings.
     */
    private final List<ObserverEntry> observers = new ArrayList<>();
    /**
     * These settings maps are keyed by key() and guarded by this object's monitor.
     */
    private final Map<String, Boolean> syncAutomatically = new HashMap<>();
    private final Map<String, Integer> syncable = new HashMap<>();
    /**
     * Keyed by virtual user id alone, not by key().
     */
    private final Map<Integer, Boolean> masterSync = new HashMap<>();
    private final Map<String, List<PeriodicSync>> periodicSyncs = new HashMap<>();
    /**
     * Each listener's cookie is its mask of change types.
     */
    private final RemoteCallbackList<ISyncStatusObserver> statusListeners = new RemoteCallbackList<>();
    /**
     * Keyed by key() so cancelSyncAsUser can find a sync from account, authority and user; guarded
     * by its own monitor.
     */
    private final Map<String, ActiveSync> activeSyncs = new HashMap<>();

    /**
     * One registered observer; it is dropped when its process dies.
     */
    private final class ObserverEntry implements IBinder.DeathRecipient {
        final Uri uri;
        final boolean notifyForDescendants;
        final IContentObserver observer;
        final int userHandle;

        ObserverEntry(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userHandle) {
            this.uri = uri;
            this.notifyForDescendants = notifyForDescendants;
            this.observer = observer;
            this.userHandle = userHandle;
        }

        @Override
        public void binderDied() {
            // Removes every entry sharing this observer's binder, not just this one.
            unregisterContentObserver(observer);
        }

        /**
         * As the system does: a change to the observed uri or to one of its ancestors, and to a
         * descendant when the observer asked for them.
         */
        boolean matches(Uri changed, int user) {
            // An entry for user 0 matches a change for user 0 or -1, but not one for user 10.
            if (userHandle != USER_ALL && user != USER_ALL && userHandle != user) {
                return false;
            }
            if (!ObjectUtils.isEqual(uri.getScheme(), changed.getScheme())
                    || !ObjectUtils.isEqual(uri.getAuthority(), changed.getAuthority())) {
                return false;
            }
            List<String> observed = uri.getPathSegments();
            List<String> segments = changed.getPathSegments();
            int common = Math.min(observed.size(), segments.size());
            for (int i = 0; i < common; i++) {
                if (!observed.get(i).equals(segments.get(i))) {
                    return false;
                }
            }
            return segments.size() <= observed.size() || notifyForDescendants;
        }
    }

    /**
     * A sync under way: the guest's sync adapter is told to start once its service is connected,
     * and the service is unbound when the adapter reports the end or the sync is cancelled.
     */
    private final class ActiveSync extends ISyncContext.Stub {
        final Account account;
        final String authority;
        final Bundle extras;
        final String key;
        ISyncAdapter adapter;
        /**
         * Bound through ActivityManagerService; the adapter receives this ActiveSync as its
         * ISyncContext, so it reports back through onFinished.
         */
        final IServiceConnection connection = new IServiceConnection.Stub() {
            @Override
            public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
                // Stored before startSync so that cancel can reach the adapter while the sync
                // runs.
                adapter = ISyncAdapter.Stub.asInterface(service);
                adapter.startSync(ActiveSync.this, authority, account, extras);
            }
        };

        ActiveSync(Account account, String authority, Bundle extras, int userId) {
            this.account = account;
            this.authority = authority;
            this.extras = extras;
            // Built by the same key() that cancelSyncAsUser and onFinished use, so lookup and
            // removal agree.
            this.key = key(account, authority, userId);
        }

        /**
         * A cancelled adapter reports no end, so the sync ends here.
         */
        void cancel() {
            try {
                if (adapter != null) {
                    adapter.cancelSync(this);
                }
            } catch (RemoteException e) {
                // the adapter's process is gone
            }
            // A null result still removes the entry and unbinds the service.
            onFinished(null);
        }

        @Override
        public void sendHeartbeat() {
        }

        @Override
        public void onFinished(SyncResult result) {
            // The map is changed under its lock, but the unbind happens after the lock is
            // released.
            synchronized (activeSyncs) {
                activeSyncs.remove(key);
            }
            // Must be the same connection object that bindService got, or the binding stays.
            ActivityManagerService.get().unbindService(connection);
        }
    }

    private ContentService(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance and its context.
        if (sInstance == null) {
            sInstance = new ContentService(context);
        }
    }

    public static ContentService get() {
        return sInstance;
    }

    public static IBinder getService() {
        return sInstance;
    }

    /**
     * The virtual user of the calling guest; 0 when the caller is no guest process.
     */
    private static int getCallingUserId() {
        CallingGuest caller = CallingGuest.get();
        // A vuid maps to its virtual user, so the guests of one user share settings.
        return caller != null ? GaiaUserHandle.getVuserId(caller.vuid) : 0;
    }

    private static String key(Account account, String authority, int userId) {
        // Example: user 0, account type "com.x", name "a", authority "auth" gives
        // "0/com.x/a/auth"; a null account gives "0//auth".
        return userId + "/" + (account != null ? account.type + "/" + account.name : "") + "/" + authority;
    }

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer,
                                        int userHandle, int targetSdkVersion) {
        if (uri == null || observer == null) {
            throw new IllegalArgumentException("You must pass a valid uri and observer");
        }
        ObserverEntry entry = new ObserverEntry(uri, notifyForDescendants, observer, userHandle);
        try {
            // A RemoteException here means the observer's process has already died, so the entry
            // is never added and the call returns quietly.
            observer.asBinder().linkToDeath(entry, 0);
        } catch (RemoteException e) {
            return;
        }
        synchronized (observers) {
            observers.add(entry);
        }
    }

    @Override
    public void unregisterContentObserver(IContentObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                ObserverEntry entry = observers.get(i);
                // Compared by binder identity, so repeated registrations of one observer all go at
                // once.
                if (entry.observer.asBinder() == observer.asBinder()) {
                    observers.remove(i);
                    // Unlinked so binderDied isn't called for an entry already removed.
                    entry.observer.asBinder().unlinkToDeath(entry, 0);
                }
            }
        }
    }

    /**
     * The observer that made the change is told too only when it wants its own changes.
     */
    @Override
    public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications,
                             int userHandle, int targetSdkVersion, int callingPid) {
        // Matches are copied out under the lock and called outside it, because a failed call
        // unregisters and so changes the list that would otherwise be iterated.
        List<ObserverEntry> targets = new ArrayList<>();
        synchronized (observers) {
            for (ObserverEntry entry : observers) {
                if (entry.matches(uri, userHandle)) {
                    targets.add(entry);
                }
            }
        }
        for (ObserverEntry entry : targets) {
            // A target is the notifying observer itself when their binders are the same object.
            boolean selfChange = observer != null && entry.observer.asBinder() == observer.asBinder();
            if (selfChange && !observerWantsSelfNotifications) {
                continue;
            }
            try {
                entry.observer.onChange(selfChange, uri, userHandle);
            } catch (RemoteException e) {
                // An observer that can't be reached is dropped with all of its entries.
                unregisterContentObserver(entry.observer);
            }
        }
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        startSync(account, authority, extras, getCallingUserId());
    }

    @Override
    public void sync(SyncRequest request) {
        syncAsUser(request, getCallingUserId());
    }

    @Override
    public void syncAsUser(SyncRequest request, int userId) {
        // Account, provider and extras come from the request; its other settings are not used.
        startSync(request.getAccount(), request.getProvider(), request.getBundle(), userId);
    }

    /**
     * Binds the guest's sync adapter for the authority and the account's type, as a guest's
     * bindService does; nothing runs when there is none, no account is named, or the account is
     * not syncable.
     */
    private void startSync(Account account, String authority, Bundle extras, int userId) {
        // The adapter is looked up by authority and account type, so a null account can never find
        // one.
        ComponentName adapter = account != null
                ? getSyncAdapters(userId).get(SyncAdapterType.newKey(authority, account.type)) : null;
        // Only an explicit 0 stops the sync; the -1 of an unknown setting lets it run.
        if (adapter == null || getIsSyncableAsUser(account, authority, userId) == 0) {
            return;
        }
        ActiveSync sync = new ActiveSync(account, authority, extras, userId);
        synchronized (activeSyncs) {
            // Registered before binding, so a cancel made before the service connects still finds
            // it.
            activeSyncs.put(sync.key, sync);
        }
        // BIND_AUTO_CREATE starts the adapter's service under the given user if it isn't running.
        ActivityManagerService.get().bindService(null, null, new Intent(SYNC_ADAPTER_ACTION).setComponent(adapter),
                sync.connection, Context.BIND_AUTO_CREATE, userId);
    }

    @Override
    public void cancelSync(Account account, String authority, ComponentName cname) {
        cancelSyncAsUser(account, authority, cname, getCallingUserId());
    }

    @Override
    public void cancelSyncAsUser(Account account, String authority, ComponentName cname, int userId) {
        ActiveSync sync;
        synchronized (activeSyncs) {
            // The component name is not used; only account, authority and user pick the sync.
            sync = activeSyncs.get(key(account, authority, userId));
        }
        if (sync != null) {
            sync.cancel();
        }
    }

    @Override
    public boolean getSyncAutomatically(Account account, String providerName) {
        return getSyncAutomaticallyAsUser(account, providerName, getCallingUserId());
    }

    @Override
    public synchronized boolean getSyncAutomaticallyAsUser(Account account, String providerName, int userId) {
        Boolean value = syncAutomatically.get(key(account, providerName, userId));
        // An unset value reads as false.
        return value != null && value;
    }

    @Override
    public void setSyncAutomatically(Account account, String providerName, boolean sync) {
        setSyncAutomaticallyAsUser(account, providerName, sync, getCallingUserId());
    }

    @Override
    public void setSyncAutomaticallyAsUser(Account account, String providerName, boolean sync, int userId) {
        synchronized (this) {
            syncAutomatically.put(key(account, providerName, userId), sync);
        }
        // Listeners are told after the lock on this object is released.
        reportStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public synchronized List<PeriodicSync> getPeriodicSyncs(Account account, String providerName, ComponentName cname) {
        // The component name is not used, and a copy is returned, so callers can't change the
        // stored list.
        List<PeriodicSync> syncs = periodicSyncs.get(key(account, providerName, getCallingUserId()));
        return syncs != null ? new ArrayList<>(syncs) : new ArrayList<PeriodicSync>();
    }

    /**
     * A periodic sync with the same extras is replaced.
     */
    @Override
    public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency) {
        synchronized (this) {
            String key = key(account, authority, getCallingUserId());
            List<PeriodicSync> syncs = periodicSyncs.get(key);
            if (syncs == null) {
                syncs = new ArrayList<>();
                periodicSyncs.put(key, syncs);
            }
            removeSameExtras(syncs, extras);
            // Null extras are stored as an empty Bundle so that removeSameExtras can always read
            // the stored keys.
            syncs.add(new PeriodicSync(account, authority, extras != null ? extras : new Bundle(), pollFrequency));
        }
        reportStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void removePeriodicSync(Account account, String authority, Bundle extras) {
        synchronized (this) {
            List<PeriodicSync> syncs = periodicSyncs.get(key(account, authority, getCallingUserId()));
            if (syncs != null) {
                // Null extras remove every periodic sync under the key.
                removeSameExtras(syncs, extras);
            }
        }
        reportStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    private static void removeSameExtras(List<PeriodicSync> syncs, Bundle extras) {
        for (int i = syncs.size() - 1; i >= 0; i--) {
            Bundle other = syncs.get(i).extras;
            // Example: stored {a=1} is removed for extras {a=1}; stored {a=1, b=2} has a different
            // key set and is kept.
            if (extras == null || other.keySet().equals(extras.keySet())) {
                boolean same = true;
                if (extras != null) {
                    for (String name : extras.keySet()) {
                        if (!ObjectUtils.isEqual(extras.get(name), other.get(name))) {
                            same = false;
                        }
                    }
                }
                if (same) {
                    syncs.remove(i);
                }
            }
        }
    }

    @Override
    public int getIsSyncable(Account account, String providerName) {
        return getIsSyncableAsUser(account, providerName, getCallingUserId());
    }

    /**
     * -1 while unknown, as the system answers.
     */
    @Override
    public synchronized int getIsSyncableAsUser(Account account, String providerName, int userId) {
        Integer value = syncable.get(key(account, providerName, userId));
        // Values set by setIsSyncable are returned as given, 0 meaning not syncable.
        return value != null ? value : -1;
    }

    @Override
    public void setIsSyncable(Account account, String providerName, int syncable) {
        synchronized (this) {
            this.syncable.put(key(account, providerName, getCallingUserId()), syncable);
        }
        reportStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void setMasterSyncAutomatically(boolean flag) {
        setMasterSyncAutomaticallyAsUser(flag, getCallingUserId());
    }

    @Override
    public void setMasterSyncAutomaticallyAsUser(boolean flag, int userId) {
        synchronized (this) {
            masterSync.put(userId, flag);
        }
        reportStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public boolean getMasterSyncAutomatically() {
        return getMasterSyncAutomaticallyAsUser(getCallingUserId());
    }

    /**
     * On until turned off, as on a new device.
     */
    @Override
    public synchronized boolean getMasterSyncAutomaticallyAsUser(int userId) {
        Boolean value = masterSync.get(userId);
        // A missing entry reads as true.
        return value == null || value;
    }

    @Override
    public SyncAdapterType[] getSyncAdapterTypes() {
        return getSyncAdapterTypesAsUser(getCallingUserId());
    }

    @Override
    public SyncAdapterType[] getSyncAdapterTypesAsUser(int userId) {
        // The adapters are parsed again on every call; the order is that in which packages and
        // services were visited.
        return getSyncAdapters(userId).keySet().toArray(new SyncAdapterType[0]);
    }

    /**
     * The sync adapters declared by the guests installed for the user, with their services.
     */
    private Map<SyncAdapterType, ComponentName> getSyncAdapters(int userId) {
        Map<SyncAdapterType, ComponentName> adapters = new LinkedHashMap<>();
        AuthenticatorHelper helper = new AuthenticatorHelper();
        for (PackageG pkg : PackageRegistry.getInstance().getPackages()) {
            // Packages not installed for the user declare no adapters for that user.
            if (!pkg.mPackageSettingG.isInstalled(userId)) {
                continue;
            }
            for (PackageParserG.ServiceComponent service : pkg.services) {
                for (PackageParserG.IntentInfo intentInfo : service.intents) {
                    // The first filter carrying the action decides, and the break keeps one parse
                    // per service.
                    if (intentInfo.filter.hasAction(SYNC_ADAPTER_ACTION)) {
                        SyncAdapterType type = parseSyncAdapter(helper, pkg, service);
                        if (type != null) {
                            // A later service declaring the same authority and account type
                            // replaces the earlier one's component.
                            adapters.put(type, ComponentUtils.toComponentName(service.info));
                        }
                        break;
                    }
                }
            }
        }
        return adapters;
    }

    /**
     * Reads the sync-adapter element the service's meta-data names; null when there is none or it
     * lacks an authority or account type.
     */
    private SyncAdapterType parseSyncAdapter(AuthenticatorHelper helper, PackageG pkg,
                                             PackageParserG.ServiceComponent service) {
        String apkPath = pkg.mPackageSettingG.apkPath;
        XmlResourceParser parser = helper.loadXmlMetaData(context, service.info, SYNC_ADAPTER_ACTION, apkPath);
        if (parser == null) {
            return null;
        }
        try {
            int type;
            // Skips to the first start tag, which must be the root sync-adapter element.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
            }
            if (!"sync-adapter".equals(parser.getName())) {
                return null;
            }
            Resources res = helper.getApkResources(context, apkPath);
            String authority = getString(parser, res, "contentAuthority");
            String accountType = getString(parser, res, "accountType");
            if (authority == null || accountType == null) {
                return null;
            }
            // Missing attributes take these defaults: visible to the user and supporting uploads,
            // but neither always syncable nor parallel; the settings activity may be null.
            return SyncAdapterTypeN.Util.ctor(authority, accountType,
                    parser.getAttributeBooleanValue(ANDROID_NS, "userVisible", true),
                    parser.getAttributeBooleanValue(ANDROID_NS, "supportsUploading", true),
                    parser.getAttributeBooleanValue(ANDROID_NS, "isAlwaysSyncable", false),
                    parser.getAttributeBooleanValue(ANDROID_NS, "allowParallelSyncs", false),
                    getString(parser, res, "settingsActivity"), pkg.packageName);
        } catch (Exception e) {
            // Any failure while parsing is logged and the service counts as no adapter; the parser
            // is closed in every case.
            Logger.error(TAG, "parse sync adapter of " + pkg.packageName, e);
            return null;
        } finally {
            parser.close();
        }
    }

    /**
     * An android: attribute as a string, a string resource being looked up in the APK.
     */
    private static String getString(XmlResourceParser parser, Resources res, String name) {
        // A resource id of 0 means the attribute is a literal, or absent, in which case null is
        // returned.
        int resId = parser.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (resId != 0) {
            return res.getString(resId);
        }
        return parser.getAttributeValue(ANDROID_NS, name);
    }

    @Override
    public boolean isSyncActive(Account account, String authority, ComponentName cname) {
        return false;
    }

    @Override
    public boolean isSyncPending(Account account, String authority, ComponentName cname) {
        return false;
    }

    @Override
    public boolean isSyncPendingAsUser(Account account, String authority, ComponentName cname, int userId) {
        return false;
    }

    /**
     * The listener is told of the changes whose type is in mask.
     */
    @Override
    public void addStatusChangeListener(int mask, ISyncStatusObserver callback) {
        if (callback != null) {
            // The mask is kept as the listener's cookie and read back in reportStatusChanged.
            statusListeners.register(callback, mask);
        }
    }

    @Override
    public void removeStatusChangeListener(ISyncStatusObserver callback) {
        if (callback != null) {
            statusListeners.unregister(callback);
        }
    }

    private void reportStatusChanged(int which) {
        // A RemoteCallbackList allows one broadcast at a time, so concurrent reports are
        // serialized here.
        synchronized (statusListeners) {
            int count = statusListeners.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    // Example: a listener whose mask holds SYNC_OBSERVER_TYPE_SETTINGS is told of
                    // a settings change; one whose mask lacks that bit is skipped.
                    int mask = (Integer) statusListeners.getBroadcastCookie(i);
                    if ((mask & which) == 0) {
                        continue;
                    }
                    try {
                        statusListeners.getBroadcastItem(i).onStatusChanged(which);
                    } catch (RemoteException e) {
                        // the listener's process is gone; the list drops it itself
                    }
                }
            } finally {
                // Always finished, even if a listener throws, so the next broadcast can begin.
                statusListeners.finishBroadcast();
            }
        }
    }
}
