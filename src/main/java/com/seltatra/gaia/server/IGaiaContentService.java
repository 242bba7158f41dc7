/*
 * Defines the Binder interface for content-observer and sync-setting calls, with a client side and
 * a server side that share only the descriptor string and the numbered transaction codes. Callers
 * obtain an implementation through Stub.asInterface: an object in the same process is used
 * directly, and any other binder is wrapped in a Proxy. The Proxy flattens each call into a
 * Parcel, sends it under the method's code and waits for the reply. On the serving side,
 * Stub.onTransact checks the token, reads the arguments in the order the Proxy wrote them, calls
 * the subclass's method and writes a no-exception header followed by any result. Nullable
 * parcelables travel as a presence int of 1 or 0 followed by their contents, and booleans travel
 * as 1 or 0.
 */
package com.seltatra.gaia.server;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the "content" service: content observers and sync settings of the guests,
 * whose providers and sync adapters the system does not know. The stub and proxy below must
 * agree on the descriptor, the codes and the field order.
 */
public interface IGaiaContentService extends IInterface {

    /**
     * On the wire the uri comes first behind a presence int, then notifyForDescendants as 1 or 0,
     * the observer's binder, userHandle and targetSdkVersion. A remote call blocks until the
     * implementation has returned.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userHandle, int targetSdkVersion) throws RemoteException;

    /**
     * Only the observer's binder is sent. The implementation receives whatever
     * IContentObserver.Stub.asInterface builds from that binder, so matching it to an earlier
     * registration is left to the implementation.
     */
    public void unregisterContentObserver(IContentObserver observer) throws RemoteException;

    /**
     * callingPid is an ordinary argument read from the parcel, not the pid Binder reports for the
     * transaction. The implementation therefore gets whatever value the caller wrote.
     */
    public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int userHandle, int targetSdkVersion, int callingPid) throws RemoteException;

    /**
     * authority is a plain string, which Parcel can carry as null on its own. account and extras
     * each get a presence int in front.
     */
    public void requestSync(Account account, String authority, Bundle extras) throws RemoteException;

    /**
     * The whole request is one parcelable behind a presence int, so a null request reaches the
     * implementation as null.
     */
    public void sync(SyncRequest request) throws RemoteException;

    /**
     * Same payload as sync with userId appended last. Every user variant in this interface differs
     * from its plain form only by that trailing int.
     */
    public void syncAsUser(SyncRequest request, int userId) throws RemoteException;

    /**
     * cname is optional and travels behind its own presence int, after the authority string.
     */
    public void cancelSync(Account account, String authority, ComponentName cname) throws RemoteException;

    /**
     * Field layout of cancelSync followed by userId.
     */
    public void cancelSyncAsUser(Account account, String authority, ComponentName cname, int userId) throws RemoteException;

    /**
     * The answer comes back as an int after the exception header, and the proxy turns any nonzero
     * value into true.
     */
    public boolean getSyncAutomatically(Account account, String providerName) throws RemoteException;

    /**
     * Layout of getSyncAutomatically plus a trailing userId.
     */
    public boolean getSyncAutomaticallyAsUser(Account account, String providerName, int userId) throws RemoteException;

    /**
     * sync is written as 1 or 0 after providerName.
     */
    public void setSyncAutomatically(Account account, String providerName, boolean sync) throws RemoteException;

    /**
     * userId follows the sync flag, so it is the fourth field after the token.
     */
    public void setSyncAutomaticallyAsUser(Account account, String providerName, boolean sync, int userId) throws RemoteException;

    /**
     * The reply carries a typed list. A null result from the implementation reaches the caller as
     * null, and an empty list arrives as an empty list.
     */
    public List<PeriodicSync> getPeriodicSyncs(Account account, String providerName, ComponentName cname) throws RemoteException;

    /**
     * pollFrequency is a long, so it takes eight bytes in the parcel and must be read back with
     * readLong.
     */
    public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency) throws RemoteException;

    /**
     * Same fields as addPeriodicSync without the trailing frequency.
     */
    public void removePeriodicSync(Account account, String authority, Bundle extras) throws RemoteException;

    /**
     * Returns the implementation's int unchanged; no value is mapped or checked in transit.
     */
    public int getIsSyncable(Account account, String providerName) throws RemoteException;

    /**
     * Layout of getIsSyncable with userId added at the end.
     */
    public int getIsSyncableAsUser(Account account, String providerName, int userId) throws RemoteException;

    /**
     * syncable is passed through as a raw int with no range check on either side of the call.
     */
    public void setIsSyncable(Account account, String providerName, int syncable) throws RemoteException;

    /**
     * Sends only the flag as 1 or 0, with no account or authority.
     */
    public void setMasterSyncAutomatically(boolean flag) throws RemoteException;

    /**
     * The flag is written before userId, and the stub reads them in that order.
     */
    public void setMasterSyncAutomaticallyAsUser(boolean flag, int userId) throws RemoteException;

    /**
     * No arguments beyond the token; the reply holds one int read as a boolean.
     */
    public boolean getMasterSyncAutomatically() throws RemoteException;

    /**
     * userId is the only argument.
     */
    public boolean getMasterSyncAutomaticallyAsUser(int userId) throws RemoteException;

    /**
     * A null array from the implementation arrives as null; otherwise each element is rebuilt with
     * SyncAdapterType.CREATOR.
     */
    public SyncAdapterType[] getSyncAdapterTypes() throws RemoteException;

    /**
     * Takes only userId and decodes the reply the same way as getSyncAdapterTypes.
     */
    public SyncAdapterType[] getSyncAdapterTypesAsUser(int userId) throws RemoteException;

    /**
     * Shares its argument layout with isSyncPending; only the transaction code differs.
     */
    public boolean isSyncActive(Account account, String authority, ComponentName cname) throws RemoteException;

    /**
     * Account, authority and optional cname in that order, with a boolean int in the reply.
     */
    public boolean isSyncPending(Account account, String authority, ComponentName cname) throws RemoteException;

    /**
     * Layout of isSyncPending followed by userId.
     */
    public boolean isSyncPendingAsUser(Account account, String authority, ComponentName cname, int userId) throws RemoteException;

    /**
     * mask goes before the callback binder, and the stub reads them in that order.
     */
    public void addStatusChangeListener(int mask, ISyncStatusObserver callback) throws RemoteException;

    /**
     * Only the callback's binder is sent, as in unregisterContentObserver.
     */
    public void removeStatusChangeListener(ISyncStatusObserver callback) throws RemoteException;

    /**
     * Server half. A subclass implements the interface methods and hands out this Binder, and
     * onTransact turns each incoming parcel back into a call on that subclass.
     */
    public static abstract class Stub extends Binder implements IGaiaContentService {
        /**
         * The token every proxy writes first. Each case except INTERFACE_TRANSACTION checks it,
         * and enforceInterface throws SecurityException when a caller sent a different string.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaContentService";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and run to 29 in
         * declaration order. Proxy and stub must map each code to the same method, or a call lands
         * in another method's case and misreads its parcel.
         */
        static final int TRANSACTION_registerContentObserver = 1;
        static final int TRANSACTION_unregisterContentObserver = 2;
        static final int TRANSACTION_notifyChange = 3;
        static final int TRANSACTION_requestSync = 4;
        static final int TRANSACTION_sync = 5;
        static final int TRANSACTION_syncAsUser = 6;
        static final int TRANSACTION_cancelSync = 7;
        static final int TRANSACTION_cancelSyncAsUser = 8;
        static final int TRANSACTION_getSyncAutomatically = 9;
        static final int TRANSACTION_getSyncAutomaticallyAsUser = 10;
        static final int TRANSACTION_setSyncAutomatically = 11;
        static final int TRANSACTION_setSyncAutomaticallyAsUser = 12;
        static final int TRANSACTION_getPeriodicSyncs = 13;
        static final int TRANSACTION_addPeriodicSync = 14;
        static final int TRANSACTION_removePeriodicSync = 15;
        static final int TRANSACTION_getIsSyncable = 16;
        static final int TRANSACTION_getIsSyncableAsUser = 17;
        static final int TRANSACTION_setIsSyncable = 18;
        static final int TRANSACTION_setMasterSyncAutomatically = 19;
        static final int TRANSACTION_setMasterSyncAutomaticallyAsUser = 20;
        static final int TRANSACTION_getMasterSyncAutomatically = 21;
        static final int TRANSACTION_getMasterSyncAutomaticallyAsUser = 22;
        static final int TRANSACTION_getSyncAdapterTypes = 23;
        static final int TRANSACTION_getSyncAdapterTypesAsUser = 24;
        static final int TRANSACTION_isSyncActive = 25;
        static final int TRANSACTION_isSyncPending = 26;
        static final int TRANSACTION_isSyncPendingAsUser = 27;
        static final int TRANSACTION_addStatusChangeListener = 28;
        static final int TRANSACTION_removeStatusChangeListener = 29;

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface return it, which is what
         * lets asInterface skip the proxy for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A local binder attached under this descriptor is
         * returned as is, and anything else gets a new Proxy that marshals each call.
         */
        public static IGaiaContentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder from another process, queryLocalInterface returns null, so the
            // instanceof test fails and a Proxy is built. A local object attached under a
            // different descriptor is wrapped the same way.
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaContentService) ? (IGaiaContentService) ii : new Stub.Proxy(binder);
        }

        /**
         * The Stub is its own binder, so writing it into a parcel passes this very object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles each incoming call. Every case reads fields in exactly the order the matching
         * Proxy method writes them, calls the subclass, then writes the no-exception header before
         * any result. That order lets Proxy call readException before reading a value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_registerContentObserver: {
                    // The token sits at the head of the parcel, so this check must come before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 stands for a null Uri; any other value means the Uri's
                    // parcel form follows. With uri null the parcel holds the token, 0 and then
                    // the flag int, so skipping this int would shift every later read by one
                    // field.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    boolean notifyForDescendants = data.readInt() != 0;
                    // The observer arrives as a binder, and the implementation works with the
                    // interface built from it.
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    int userHandle = data.readInt();
                    int targetSdkVersion = data.readInt();
                    // If the implementation throws, writeNoException is skipped and the exception
                    // leaves onTransact to be handled by Binder's own transaction code.
                    this.registerContentObserver(uri, notifyForDescendants, observer, userHandle, targetSdkVersion);
                    // An empty header tells Proxy.readException that the call returned normally.
                    // Void methods write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterContentObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterContentObserver(observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same Uri encoding as registration, but here the observer binder
                    // comes right after the Uri and before the boolean. The two cases therefore
                    // cannot share reading code.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    boolean observerWantsSelfNotifications = data.readInt() != 0;
                    int userHandle = data.readInt();
                    int targetSdkVersion = data.readInt();
                    // Read last, matching the proxy's final writeInt.
                    int callingPid = data.readInt();
                    this.notifyChange(uri, observer, observerWantsSelfNotifications, userHandle, targetSdkVersion, callingPid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestSync: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    // No presence int is needed because Parcel encodes a null string itself.
                    String authority = data.readString();
                    // Bundle uses the same presence-int scheme as Account, after the authority
                    // string.
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.requestSync(account, authority, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null SyncRequest is forwarded to the implementation as null.
                    SyncRequest request = data.readInt() != 0 ? SyncRequest.CREATOR.createFromParcel(data) : null;
                    this.sync(request);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncRequest request = data.readInt() != 0 ? SyncRequest.CREATOR.createFromParcel(data) : null;
                    // userId follows the full contents of the request.
                    int userId = data.readInt();
                    this.syncAsUser(request, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSync: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    // cname has its own presence int, so a null account and a null cname are
                    // independent.
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    this.cancelSync(account, authority, cname);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSyncAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // Trailing userId, read only after cname has been consumed.
                    int userId = data.readInt();
                    this.cancelSyncAsUser(account, authority, cname, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    // _result is computed before writeNoException, so an implementation that
                    // throws leaves no header behind.
                    boolean _result = this.getSyncAutomatically(account, providerName);
                    reply.writeNoException();
                    // Booleans go back as 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSyncAutomaticallyAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    // userId comes after providerName, the same position the proxy writes it.
                    int userId = data.readInt();
                    boolean _result = this.getSyncAutomaticallyAsUser(account, providerName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    // Any nonzero int reads as true, so a caller that wrote 2 would still turn
                    // sync on.
                    boolean sync = data.readInt() != 0;
                    this.setSyncAutomatically(account, providerName, sync);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSyncAutomaticallyAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    boolean sync = data.readInt() != 0;
                    // userId is read after the flag; swapping these two reads would take the user
                    // id as the flag.
                    int userId = data.readInt();
                    this.setSyncAutomaticallyAsUser(account, providerName, sync, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPeriodicSyncs: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // The list is passed to writeTypedList as returned, with no copy or filtering.
                    List<PeriodicSync> _result = this.getPeriodicSyncs(account, providerName, cname);
                    reply.writeNoException();
                    // writeTypedList records the size, or -1 for a null list, followed by each
                    // element behind its own marker. Proxy.getPeriodicSyncs undoes this with
                    // createTypedArrayList.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_addPeriodicSync: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // This eight-byte read matches the proxy's writeLong. Reading it as an int
                    // would leave four bytes unread.
                    long pollFrequency = data.readLong();
                    this.addPeriodicSync(account, authority, extras, pollFrequency);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePeriodicSync: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    // Unlike addPeriodicSync, no frequency follows the extras.
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.removePeriodicSync(account, authority, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIsSyncable: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    int _result = this.getIsSyncable(account, providerName);
                    reply.writeNoException();
                    // The int is written back as returned, with no mapping.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getIsSyncableAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    int userId = data.readInt();
                    // The user variant reads userId last and otherwise matches getIsSyncable.
                    int _result = this.getIsSyncableAsUser(account, providerName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setIsSyncable: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    // Read as a raw int and passed on unchecked.
                    int syncable = data.readInt();
                    this.setIsSyncable(account, providerName, syncable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMasterSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    // The only argument; nonzero means true.
                    boolean flag = data.readInt() != 0;
                    this.setMasterSyncAutomatically(flag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMasterSyncAutomaticallyAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean flag = data.readInt() != 0;
                    // userId follows the flag.
                    int userId = data.readInt();
                    this.setMasterSyncAutomaticallyAsUser(flag, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMasterSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read beyond the token.
                    boolean _result = this.getMasterSyncAutomatically();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMasterSyncAutomaticallyAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    // userId is the sole argument.
                    int userId = data.readInt();
                    boolean _result = this.getMasterSyncAutomaticallyAsUser(userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSyncAdapterTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    // The array is written as the implementation returned it.
                    SyncAdapterType[] _result = this.getSyncAdapterTypes();
                    reply.writeNoException();
                    // Flag 0 writes each element plainly. A null array is written as -1, and a
                    // length of n precedes n elements, each behind its own marker.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_getSyncAdapterTypesAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // Only userId is read before the call.
                    SyncAdapterType[] _result = this.getSyncAdapterTypesAsUser(userId);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_isSyncActive: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // The boolean is returned as 1 or 0, like every other boolean result in this
                    // method.
                    boolean _result = this.isSyncActive(account, authority, cname);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSyncPending: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // Field order matches isSyncActive; only the code routes the call differently.
                    boolean _result = this.isSyncPending(account, authority, cname);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSyncPendingAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    ComponentName cname = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // userId is read after cname, the last of the shared fields.
                    int userId = data.readInt();
                    boolean _result = this.isSyncPendingAsUser(account, authority, cname, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addStatusChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int mask = data.readInt();
                    // mask is read before the callback binder, mirroring
                    // Proxy.addStatusChangeListener.
                    ISyncStatusObserver callback = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    this.addStatusChangeListener(mask, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeStatusChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the callback's binder is read.
                    ISyncStatusObserver callback = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    this.removeStatusChangeListener(callback);
                    reply.writeNoException();
                    return true;
                }
                // Answers descriptor queries made through IBinder.getInterfaceDescriptor on a
                // remote binder. No token is enforced, because the caller does not know the
                // descriptor yet.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Any code not listed above goes to Binder's default handling, which serves the
            // framework's own codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client half. Each method writes the token, then its arguments in declaration order,
         * sends the parcel with flags 0 and decodes the reply. It holds no state besides the
         * remote binder.
         */
        private static class Proxy implements IGaiaContentService {
            /**
             * The service's binder; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder, not this wrapper, so putting the proxy into another
             * parcel forwards the original service.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Answered locally from the constant, without a round trip.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Example layout for a non-null uri, notifyForDescendants true, userHandle 0 and
             * targetSdkVersion 30: token, 1, Uri data, 1, observer binder, 0, 30.
             */
            public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userHandle, int targetSdkVersion) throws RemoteException {
                // Both parcels come from Parcel's pool and are returned in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first, because the stub's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the Uri, or just 0, matching the stub's readInt test.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(notifyForDescendants ? 1 : 0);
                    // A null observer is sent as a null binder.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(userHandle);
                    _data.writeInt(targetSdkVersion);
                    // Flags 0 makes this a two-way call, so the thread waits until the stub has
                    // filled _reply.
                    this.remote.transact(TRANSACTION_registerContentObserver, _data, _reply, 0);
                    // Throws here if the reply holds an exception record instead of the
                    // no-exception header the stub writes.
                    _reply.readException();
                } finally {
                    // Recycling returns the parcel for reuse; neither parcel may be touched after
                    // this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the token and one binder, and expects only the exception header back.
             */
            public void unregisterContentObserver(IContentObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.remote.transact(TRANSACTION_unregisterContentObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes uri, observer binder, self-notification flag, userHandle, targetSdkVersion
             * and callingPid in that order. For example, a null uri with self-notification off
             * starts 0, binder, 0.
             */
            public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int userHandle, int targetSdkVersion, int callingPid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(observerWantsSelfNotifications ? 1 : 0);
                    _data.writeInt(userHandle);
                    _data.writeInt(targetSdkVersion);
                    // The pid the caller passes is sent unchanged, and the stub does not replace
                    // it with the transaction's caller.
                    _data.writeInt(callingPid);
                    this.remote.transact(TRANSACTION_notifyChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Layout: account marker and data, authority string, extras marker and data.
             */
            public void requestSync(Account account, String authority, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written between the two parcelables; the stub reads it in the same slot.
                    _data.writeString(authority);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_requestSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the request behind a presence int; nothing comes back but the header.
             */
            public void sync(SyncRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_sync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same encoding as sync, with userId appended after the request.
             */
            public void syncAsUser(SyncRequest request, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the request's full contents.
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_syncAsUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Layout: account marker and data, authority, cname marker and data.
             */
            public void cancelSync(Account account, String authority, ComponentName cname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_cancelSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Layout of cancelSync plus a trailing userId.
             */
            public void cancelSyncAsUser(Account account, String authority, ComponentName cname, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Last field, read last by the stub.
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_cancelSyncAsUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account and providerName, then decodes one int from the reply.
             */
            public boolean getSyncAutomatically(Account account, String providerName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    this.remote.transact(TRANSACTION_getSyncAutomatically, _data, _reply, 0);
                    _reply.readException();
                    // Must run after readException, because the result int sits behind the
                    // exception header.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Adds userId after providerName and decodes the reply like getSyncAutomatically.
             */
            public boolean getSyncAutomaticallyAsUser(Account account, String providerName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getSyncAutomaticallyAsUser, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, providerName and the flag.
             */
            public void setSyncAutomatically(Account account, String providerName, boolean sync) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    // true becomes 1 and false becomes 0.
                    _data.writeInt(sync ? 1 : 0);
                    this.remote.transact(TRANSACTION_setSyncAutomatically, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the fields of setSyncAutomatically, then userId.
             */
            public void setSyncAutomaticallyAsUser(Account account, String providerName, boolean sync, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    _data.writeInt(sync ? 1 : 0);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_setSyncAutomaticallyAsUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, providerName and cname, and rebuilds the list from the reply.
             */
            public List<PeriodicSync> getPeriodicSyncs(Account account, String providerName, ComponentName cname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_getPeriodicSyncs, _data, _reply, 0);
                    _reply.readException();
                    // Reads the count and then each element; a count of -1 yields null.
                    return _reply.createTypedArrayList(PeriodicSync.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, authority, extras and the frequency as a long.
             */
            public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Eight bytes, matching the stub's readLong.
                    _data.writeLong(pollFrequency);
                    this.remote.transact(TRANSACTION_addPeriodicSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, authority and extras, with no frequency.
             */
            public void removePeriodicSync(Account account, String authority, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_removePeriodicSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account and providerName and returns the reply's int as is.
             */
            public int getIsSyncable(Account account, String providerName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    this.remote.transact(TRANSACTION_getIsSyncable, _data, _reply, 0);
                    _reply.readException();
                    // Read after the exception header, with no mapping of the value.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same as getIsSyncable with userId appended.
             */
            public int getIsSyncableAsUser(Account account, String providerName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getIsSyncableAsUser, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, providerName and the raw syncable int.
             */
            public void setIsSyncable(Account account, String providerName, int syncable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerName);
                    _data.writeInt(syncable);
                    this.remote.transact(TRANSACTION_setIsSyncable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag alone as 1 or 0.
             */
            public void setMasterSyncAutomatically(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flag ? 1 : 0);
                    this.remote.transact(TRANSACTION_setMasterSyncAutomatically, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag, then userId.
             */
            public void setMasterSyncAutomaticallyAsUser(boolean flag, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flag ? 1 : 0);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_setMasterSyncAutomaticallyAsUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token and reads one int back as a boolean.
             */
            public boolean getMasterSyncAutomatically() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getMasterSyncAutomatically, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero becomes true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends userId and reads one boolean int back.
             */
            public boolean getMasterSyncAutomaticallyAsUser(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getMasterSyncAutomaticallyAsUser, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token and rebuilds the array from the reply.
             */
            public SyncAdapterType[] getSyncAdapterTypes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getSyncAdapterTypes, _data, _reply, 0);
                    _reply.readException();
                    // A length of -1 in the reply yields null; otherwise each element is built
                    // with SyncAdapterType.CREATOR.
                    return _reply.createTypedArray(SyncAdapterType.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Like getSyncAdapterTypes, with userId as the only argument.
             */
            public SyncAdapterType[] getSyncAdapterTypesAsUser(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getSyncAdapterTypesAsUser, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArray(SyncAdapterType.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes account, authority and cname, and decodes a boolean reply.
             */
            public boolean isSyncActive(Account account, String authority, ComponentName cname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_isSyncActive, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Argument layout identical to isSyncActive; only the transaction code differs.
             */
            public boolean isSyncPending(Account account, String authority, ComponentName cname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_isSyncPending, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Layout of isSyncPending with userId appended last.
             */
            public boolean isSyncPendingAsUser(Account account, String authority, ComponentName cname, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authority);
                    if (cname != null) {
                        _data.writeInt(1);
                        cname.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_isSyncPendingAsUser, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes mask and then the callback binder.
             */
            public void addStatusChangeListener(int mask, ISyncStatusObserver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Must come before the binder, because the stub reads the int first.
                    _data.writeInt(mask);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_addStatusChangeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the callback's binder.
             */
            public void removeStatusChangeListener(ISyncStatusObserver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_removeStatusChangeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
