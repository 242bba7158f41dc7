/*
 * Client and service sides of a Binder interface that answers package, application, activity,
 * service and provider lookups for a given virtual user id. A caller gets an object from
 * asInterface: a Proxy packs the interface token and arguments into a Parcel and sends them with a
 * blocking transact. The Stub's onTransact checks the token, reads the arguments back in the same
 * order, calls the abstract method a service implements, and writes a no-exception header and then
 * the result. Single results go out as a 0/1 null flag followed by the object, and lists as a
 * typed list.
 */
package com.seltatra.gaia.server.pm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The supervisor's "package" service: what the guest packages declare, as each virtual user sees
 * it. Stub and proxy must agree on the descriptor, the codes and the order of the arguments.
 */
public interface IGaiaPackageManager extends IInterface {

    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId)
            throws RemoteException;

    ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ProviderInfo resolveContentProvider(String authority, int flags, int userId) throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaPackageManager {
        /**
         * The descriptor plays three roles: it is the key attachInterface registers, the token
         * each proxy call writes and enforceInterface checks, and the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.pm.IGaiaPackageManager";

        /**
         * These codes start at 1, which is Binder's first user call code, and each Proxy method
         * passes the matching one to transact. A code the switch does not know falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_getPackageInfo = 1;
        static final int TRANSACTION_getApplicationInfo = 2;
        static final int TRANSACTION_queryIntentActivities = 3;
        static final int TRANSACTION_resolveActivity = 4;
        static final int TRANSACTION_resolveService = 5;
        static final int TRANSACTION_resolveContentProvider = 6;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface in the same
            // process return it, so asInterface can hand out the object itself and calls skip the
            // parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process is returned as it is; any other gets a proxy. Null gives null.
         */
        public static IGaiaPackageManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface gives null for a binder from another process, so such a binder
            // is wrapped in a Proxy.
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaPackageManager) ? (IGaiaPackageManager) ii : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getPackageInfo: {
                    // enforceInterface reads the token the proxy wrote first and throws if it
                    // names another interface. This is why it must run before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three reads happen in
                    // parameter order: packageName, then flags, then userId, just as the proxy
                    // wrote them.
                    PackageInfo result = getPackageInfo(data.readString(), data.readInt(), data.readInt());
                    // The header must come before the result, because the proxy's readException
                    // consumes it before reading the null flag.
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_getApplicationInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ApplicationInfo result = getApplicationInfo(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_queryIntentActivities: {
                    data.enforceInterface(DESCRIPTOR);
                    // readIntent reads the flag and intent that writeIntentQuery wrote. The next
                    // three reads then take resolvedType, flags and userId.
                    List<ResolveInfo> result = queryIntentActivities(readIntent(data), data.readString(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    // A null list is written as a length of -1, which the proxy's
                    // createTypedArrayList turns back into null. An empty list comes back empty.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_resolveActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    ResolveInfo result = resolveActivity(readIntent(data), data.readString(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_resolveService: {
                    data.enforceInterface(DESCRIPTOR);
                    ResolveInfo result = resolveService(readIntent(data), data.readString(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_resolveContentProvider: {
                    data.enforceInterface(DESCRIPTOR);
                    ProviderInfo result = resolveContentProvider(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                // This system code only asks which interface the binder serves. The caller writes
                // no token, so none is enforced here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Binder.onTransact handles the other system codes and returns false for a code it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static Intent readIntent(Parcel data) {
            // For example, a leading 0 gives a null intent and consumes only that int. Any other
            // value makes Intent.CREATOR read the intent that follows.
            return data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
        }

        /**
         * A flag 0 stands for null; 1 is followed by the object.
         */
        private static void writeResult(Parcel reply, Parcelable p) {
            if (p != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a call's
                // result, not as an argument.
                p.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Proxy for the service in the supervisor process. Every call blocks until the service
         * returns.
         */
        private static class Proxy implements IGaiaPackageManager {
            /**
             * This is the remote binder of the service. Every call goes through it, and asBinder
             * returns it so the proxy can be passed on to other processes.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the call; the caller reads the result from the reply and recycles both.
             */
            private void transact(int code, Parcel data, Parcel reply) throws RemoteException {
                // Flag 0 makes the call synchronous, so the reply is filled before transact
                // returns. readException rethrows an exception the service side wrote, or consumes
                // the header when there is none.
                remote.transact(code, data, reply, 0);
                reply.readException();
            }

            private static void writeIntentQuery(Parcel data, Intent intent, String resolvedType, int flags,
                                                 int userId) {
                // The layout is token, intent flag and intent, resolvedType, flags, userId. It
                // must match what the stub reads for codes 3 to 5.
                data.writeInterfaceToken(DESCRIPTOR);
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeString(resolvedType);
                data.writeInt(flags);
                data.writeInt(userId);
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    transact(TRANSACTION_getPackageInfo, data, reply);
                    // The int is the null flag writeResult wrote: 0 gives null, and 1 means a
                    // PackageInfo follows.
                    return reply.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // finally returns both pooled parcels even when transact or readException
                    // throws. Neither may be touched after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    transact(TRANSACTION_getApplicationInfo, data, reply);
                    // This reads the null flag and then the object, as in getPackageInfo.
                    return reply.readInt() != 0 ? ApplicationInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags,
                                                           int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    writeIntentQuery(data, intent, resolvedType, flags, userId);
                    transact(TRANSACTION_queryIntentActivities, data, reply);
                    // The list is built before the finally block recycles the reply. The entries
                    // are new objects created from the reply's bytes.
                    return reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId)
                    throws RemoteException {
                // Activity and service resolution share the same argument and reply layout, so
                // only the transaction code passed to resolve differs.
                return resolve(TRANSACTION_resolveActivity, intent, resolvedType, flags, userId);
            }

            @Override
            public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId)
                    throws RemoteException {
                return resolve(TRANSACTION_resolveService, intent, resolvedType, flags, userId);
            }

            private ResolveInfo resolve(int code, Intent intent, String resolvedType, int flags, int userId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    writeIntentQuery(data, intent, resolvedType, flags, userId);
                    transact(code, data, reply);
                    // The reply uses the same 0/1 null flag, with 1 followed by one ResolveInfo.
                    return reply.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ProviderInfo resolveContentProvider(String authority, int flags, int userId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The authority is sent as a plain string with no null flag, so the stub reads
                    // it back with readString.
                    data.writeString(authority);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    transact(TRANSACTION_resolveContentProvider, data, reply);
                    // This reads the null flag and then a ProviderInfo, the same layout
                    // writeResult used on the stub side.
                    return reply.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
