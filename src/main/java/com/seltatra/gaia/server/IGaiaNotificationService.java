/*
 * Defines a binder interface whose abstract Stub decodes incoming transactions into calls on the
 * seven abstract methods, and whose private Proxy encodes those calls into parcels for a remote
 * binder. Callers obtain an instance through Stub.asInterface, which returns the local object when
 * caller and service share a process and a Proxy otherwise. A proxy call writes the interface
 * token, then its arguments in a fixed order. It then transacts and reads the exception marker
 * before any result. The stub reads the same fields in the same order, calls its implementation,
 * and writes the marker followed by the result.
 */
package com.seltatra.gaia.server;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the supervisor's notification service. Every guest posts its notifications
 * under the host package, so the service gives each guest notification an id and tag of its own
 * and keeps which guest posted what. The stub and proxy below must agree on the descriptor, the
 * codes and the field order.
 */
public interface IGaiaNotificationService extends IInterface {

    /**
     * Arguments travel in declaration order (userId, pkg, tag, id), so reordering parameters here
     * means changing both the stub's reads and the proxy's writes.
     */
    public int resolveNotificationId(int userId, String pkg, String tag, int id) throws RemoteException;

    /**
     * Carries the same four fields as resolveNotificationId and returns the tag as a string, which
     * the reply may carry as null.
     */
    public String resolveNotificationTag(int userId, String pkg, String tag, int id) throws RemoteException;

    /**
     * The boolean result travels as an int: the stub writes 1 or 0 and the proxy treats any
     * nonzero value as true.
     */
    public boolean areNotificationsEnabled(String pkg, int userId) throws RemoteException;

    /**
     * Unlike enqueueNotification, pkg comes first here and userId last, so field order is per
     * method and cannot be assumed from the other calls.
     */
    public void setNotificationsEnabled(String pkg, boolean enable, int userId) throws RemoteException;

    public void enqueueNotification(int userId, String pkg, String tag, int id, Notification notification) throws RemoteException;

    /**
     * Carries only pkg and id, with no userId, unlike the other package-scoped calls.
     */
    public void cancelNotification(String pkg, int id) throws RemoteException;

    public void clearNotifications(String pkg, int userId) throws RemoteException;

    /**
     * Server side of the contract: a concrete subclass implements the seven methods, and
     * onTransact routes each transaction code to one of them.
     */
    public static abstract class Stub extends Binder implements IGaiaNotificationService {
        /**
         * Written as the interface token by every proxy call, checked by enforceInterface and used
         * as the queryLocalInterface key, so both sides must hold the same string or every call
         * fails.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaNotificationService";
        /**
         * Codes 1 to 7 identify the methods on the wire; the proxy sends these same constants, and
         * a code with no case falls through to Binder's default handling.
         */
        static final int TRANSACTION_resolveNotificationId = 1;
        static final int TRANSACTION_resolveNotificationTag = 2;
        static final int TRANSACTION_areNotificationsEnabled = 3;
        static final int TRANSACTION_setNotificationsEnabled = 4;
        static final int TRANSACTION_enqueueNotification = 5;
        static final int TRANSACTION_cancelNotification = 6;
        static final int TRANSACTION_clearNotifications = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface can skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder local to this process is cast and called directly
         * without parceling, and any other binder is wrapped in a new Proxy.
         */
        public static IGaiaNotificationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaNotificationService) ? (IGaiaNotificationService) ii : new Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read fields in exactly the order the matching Proxy method writes them,
         * since parcels carry no field names; returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_resolveNotificationId: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    String tag = data.readString();
                    int id = data.readInt();
                    int _result = this.resolveNotificationId(userId, pkg, tag, id);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_resolveNotificationTag: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    String tag = data.readString();
                    int id = data.readInt();
                    String _result = this.resolveNotificationTag(userId, pkg, tag, id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_areNotificationsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.areNotificationsEnabled(pkg, userId);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 to match the proxy's nonzero test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setNotificationsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    // The proxy writes 1 for true and 0 for false; any nonzero int is accepted as
                    // true.
                    boolean enable = data.readInt() != 0;
                    int userId = data.readInt();
                    this.setNotificationsEnabled(pkg, enable, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enqueueNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    String tag = data.readString();
                    int id = data.readInt();
                    // A leading int flags presence: 0 yields a null notification and no further
                    // bytes, while any other value means a parcelled Notification follows.
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    this.enqueueNotification(userId, pkg, tag, id, notification);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int id = data.readInt();
                    this.cancelNotification(pkg, id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearNotifications: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int userId = data.readInt();
                    this.clearNotifications(pkg, userId);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the interface name alone, without
                // enforceInterface, since such queries carry no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each call obtains two parcels, transacts synchronously and recycles both in
         * finally, even when transact or readException throws.
         */
        private static class Proxy implements IGaiaNotificationService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int resolveNotificationId(int userId, String pkg, String tag, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeString(tag);
                    _data.writeInt(id);
                    // Flags 0 makes the call synchronous, so _reply is filled by the time transact
                    // returns.
                    this.remote.transact(TRANSACTION_resolveNotificationId, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; it must run before
                    // reading the result, which follows the marker.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String resolveNotificationTag(int userId, String pkg, String tag, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeString(tag);
                    _data.writeInt(id);
                    this.remote.transact(TRANSACTION_resolveNotificationTag, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean areNotificationsEnabled(String pkg, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_areNotificationsEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setNotificationsEnabled(String pkg, boolean enable, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_setNotificationsEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void enqueueNotification(int userId, String pkg, String tag, int id, Notification notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeString(tag);
                    _data.writeInt(id);
                    // Writes the presence flag the stub tests: 1 followed by the notification's
                    // own parcel form, or 0 alone for null.
                    if (notification != null) {
                        _data.writeInt(1);
                        notification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_enqueueNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancelNotification(String pkg, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(id);
                    this.remote.transact(TRANSACTION_cancelNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void clearNotifications(String pkg, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_clearNotifications, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
