/*
 * Declares a Binder interface for managing guest packages and pairs it with a hand-written Stub
 * and Proxy. A caller in another process gets a Proxy from Stub.asInterface. Each Proxy method
 * packs the interface token and its arguments through the shared call() helper, and the Stub's
 * onTransact reads them back in the same order, calls the abstract method, then writes a
 * no-exception marker and the result. Parcelable results that may be null travel behind an int
 * flag, booleans travel as 1 or 0, and observer or listener callbacks travel as strong binders
 * that are rewrapped on arrival.
 */
package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.callbacks.IPackageChangeListener;
import com.seltatra.gaia.server.callbacks.IPackageObserver;

import java.util.List;

/**
 * The supervisor's "app" service: installs, lists, hides and removes guest packages. Stub and
 * proxy must agree on the descriptor, the codes and the order of the arguments.
 */
public interface AppManager extends IInterface {

    /**
     * The result may be null: the reply then holds only the 0 flag written by writeParcelable, and
     * the Proxy returns null without reading further.
     */
    InstallResult installPackage(String sourceDir, int flags) throws RemoteException;

    /**
     * Takes userId before packageName, while uninstallPackageAsUser takes them the other way
     * round; the Proxy and onTransact each follow their own signature's order, so a swap on only
     * one side would pass wrong values without failing.
     */
    boolean installPackageAsUser(int userId, String packageName) throws RemoteException;

    boolean uninstallPackage(String packageName) throws RemoteException;

    boolean uninstallPackageAsUser(String packageName, int userId) throws RemoteException;

    /**
     * The array travels with writeIntArray and createIntArray, so a null array from the service
     * comes back to the caller as null rather than as an empty array.
     */
    int[] getPackageInstalledUsers(String packageName) throws RemoteException;

    /**
     * The flags are passed through untouched by this layer; the list travels with writeTypedList,
     * and each element is rebuilt with GuestAppInfo.CREATOR on the calling side.
     */
    List<GuestAppInfo> getInstalledApps(int flags) throws RemoteException;

    List<GuestAppInfo> getInstalledAppsAsUser(int userId, int flags) throws RemoteException;

    int getInstalledAppCount() throws RemoteException;

    boolean isAppInstalled(String packageName) throws RemoteException;

    boolean isAppInstalledAsUser(int userId, String packageName) throws RemoteException;

    /**
     * Across processes the service receives a wrapper rebuilt from the observer's binder, a
     * different object from the one the caller passed; a null observer arrives as null.
     */
    void registerObserver(IPackageObserver observer) throws RemoteException;

    /**
     * Sent the same way as registerObserver: the observer's binder is the only part of it that
     * crosses.
     */
    void unregisterObserver(IPackageObserver observer) throws RemoteException;

    /**
     * May return null, sent behind the same 0/1 flag as the result of installPackage.
     */
    GInstallProgress getInstallProgress(String packageName) throws RemoteException;

    void setPackageChangeListener(IPackageChangeListener listener) throws RemoteException;

    GuestAppInfo getGuestAppInfo(String packageName, int flags) throws RemoteException;

    boolean isPackageLaunched(int userId, String packageName) throws RemoteException;

    /**
     * The boolean crosses as an int, 1 for true and 0 for false, and onTransact treats any nonzero
     * value as true.
     */
    void setPackageHidden(int userId, String packageName, boolean hidden) throws RemoteException;

    /**
     * Base for the service implementation: a subclass supplies the methods, and the constructor
     * registers it under DESCRIPTOR so that asInterface in the same process finds it and skips the
     * Proxy.
     */
    public static abstract class Stub extends Binder implements AppManager {
        /**
         * Written as the interface token by every Proxy call and checked by onTransact; both sides
         * must use the identical string or each call is rejected.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.AppManager";

        /**
         * The codes run from 1 to 17 without gaps. 1 equals IBinder.FIRST_CALL_TRANSACTION, and
         * the token check in onTransact covers exactly that range, so a new code above 17 also
         * needs that upper bound moved.
         */
        static final int TRANSACTION_installPackage = 1;
        static final int TRANSACTION_installPackageAsUser = 2;
        static final int TRANSACTION_uninstallPackage = 3;
        static final int TRANSACTION_uninstallPackageAsUser = 4;
        static final int TRANSACTION_getPackageInstalledUsers = 5;
        static final int TRANSACTION_getInstalledApps = 6;
        static final int TRANSACTION_getInstalledAppsAsUser = 7;
        static final int TRANSACTION_getInstalledAppCount = 8;
        static final int TRANSACTION_isAppInstalled = 9;
        static final int TRANSACTION_isAppInstalledAsUser = 10;
        static final int TRANSACTION_registerObserver = 11;
        static final int TRANSACTION_unregisterObserver = 12;
        static final int TRANSACTION_getInstallProgress = 13;
        static final int TRANSACTION_setPackageChangeListener = 14;
        static final int TRANSACTION_getGuestAppInfo = 15;
        static final int TRANSACTION_isPackageLaunched = 16;
        static final int TRANSACTION_setPackageHidden = 17;

        public Stub() {
            // attachInterface makes queryLocalInterface(DESCRIPTOR) on this binder return this
            // object, which is how asInterface recognises a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process is returned as it is; any other gets a proxy. Null gives null.
         */
        public static AppManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof AppManager) ? (AppManager) ii : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 17, such as INTERFACE_TRANSACTION, are not token-checked. Inside
            // that range enforceInterface reads the token first, so every case below starts
            // reading at the first argument.
            if (code >= FIRST_CALL_TRANSACTION && code <= TRANSACTION_setPackageHidden) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_installPackage: {
                    // Reads the string before the int, the order in which Proxy.installPackage
                    // passes sourceDir and flags to call().
                    InstallResult result = installPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeNoException must come before the result, since the Proxy calls
                    // readException before it reads any value.
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_installPackageAsUser: {
                    // userId is read first here, then packageName; the uninstallPackageAsUser case
                    // below reads them in the reverse order, and each matches its own Proxy
                    // method.
                    boolean result = installPackageAsUser(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_uninstallPackage: {
                    boolean result = uninstallPackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_uninstallPackageAsUser: {
                    boolean result = uninstallPackageAsUser(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPackageInstalledUsers: {
                    int[] result = getPackageInstalledUsers(data.readString());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getInstalledApps: {
                    // A null list is written as length -1 and comes back from createTypedArrayList
                    // as null.
                    List<GuestAppInfo> result = getInstalledApps(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getInstalledAppsAsUser: {
                    // Both ints are read in signature order, userId first and then flags; swapping
                    // them on either side would not fail but would pass wrong values.
                    List<GuestAppInfo> result = getInstalledAppsAsUser(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getInstalledAppCount: {
                    // Takes no arguments: the token read above is all the request holds.
                    int result = getInstalledAppCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isAppInstalled: {
                    boolean result = isAppInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAppInstalledAsUser: {
                    boolean result = isAppInstalledAsUser(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerObserver: {
                    // readStrongBinder may give null, and IPackageObserver.Stub.asInterface passes
                    // that on as a null observer.
                    registerObserver(IPackageObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterObserver: {
                    unregisterObserver(IPackageObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInstallProgress: {
                    GInstallProgress result = getInstallProgress(data.readString());
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_setPackageChangeListener: {
                    // Same binder-to-wrapper step as registerObserver, done with the listener's
                    // own Stub.
                    setPackageChangeListener(IPackageChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getGuestAppInfo: {
                    GuestAppInfo result = getGuestAppInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_isPackageLaunched: {
                    boolean result = isPackageLaunched(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPackageHidden: {
                    // Worked example: setPackageHidden(10, "p", true) arrives as 10, "p", 1; the
                    // second readInt gives 1, and 1 != 0 yields true.
                    setPackageHidden(data.readInt(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query with the bare string, with no no-exception marker
                    // written before it.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which returns false for a code it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A flag 0 stands for null; 1 is followed by the object.
         */
        private static void writeParcelable(Parcel reply, Parcelable p) {
            if (p != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the object that it is being written as a
                // return value; the Proxy reads it with the matching CREATOR after the 1 flag.
                p.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Proxy for the service in the supervisor process. Every call blocks until the service
         * returns.
         */
        private static class Proxy implements AppManager {
            /**
             * The binder of the service in the other process; every call is a transact on it, and
             * asBinder hands it back.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Not part of AppManager; it gives the same token that call() writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the token and the arguments, sends the call and reads back the exception the
             * service may have written. The caller reads the result, then recycles the reply.
             */
            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // null is tested here, before any other type, so a null argument of any
                        // kind is written as a null string. int and boolean parameters are boxed
                        // by the varargs call and never arrive as null, and callbacks always come
                        // wrapped in a non-null BinderArg.
                        if (arg instanceof String || arg == null) {
                            data.writeString((String) arg);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else {
                            // Any argument that is not a String, Integer, Boolean or null must be
                            // a BinderArg, or this cast throws ClassCastException before the
                            // transaction is sent.
                            data.writeStrongBinder(((BinderArg) arg).binder);
                        }
                    }
                    // Flags 0 make the call two-way, so transact returns only after the service
                    // has filled reply.
                    remote.transact(code, data, reply, 0);
                    // Throws here if the service side reported an exception, so the caller's reads
                    // start at the result.
                    reply.readException();
                    // On success the reply passes to the caller, who must recycle it after
                    // reading; callBoolean, callVoid and the typed methods below all do so in
                    // finally.
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives reply, so it is recycled here before
                    // the exception goes on.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is no longer needed once transact returns, so it is recycled on every
                    // path, success or failure.
                    data.recycle();
                }
            }

            /**
             * A callback argument; its binder may be null.
             */
            private static class BinderArg {
                /**
                 * Null when the callback passed in was null; writeStrongBinder then writes a null
                 * binder, which the service reads back as null.
                 */
                final IBinder binder;

                BinderArg(IInterface callback) {
                    binder = callback != null ? callback.asBinder() : null;
                }
            }

            private boolean callBoolean(int code, Object... args) throws RemoteException {
                Parcel reply = call(code, args);
                try {
                    // Any nonzero int is true, matching the 1 or 0 that the Stub writes for
                    // booleans.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private void callVoid(int code, Object... args) throws RemoteException {
                // Used where the transaction returns nothing: call() has already checked the reply
                // for an exception, so it is recycled at once.
                call(code, args).recycle();
            }

            @Override
            public InstallResult installPackage(String sourceDir, int flags) throws RemoteException {
                // Worked example: installPackage("/a.apk", 0) sends the token, the string
                // "/a.apk", then the int 0, and onTransact reads them in that same order.
                Parcel reply = call(TRANSACTION_installPackage, sourceDir, flags);
                try {
                    // The 0/1 flag from writeParcelable decides whether an InstallResult follows;
                    // 0 gives null without reading further.
                    return reply.readInt() != 0 ? InstallResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean installPackageAsUser(int userId, String packageName) throws RemoteException {
                return callBoolean(TRANSACTION_installPackageAsUser, userId, packageName);
            }

            @Override
            public boolean uninstallPackage(String packageName) throws RemoteException {
                return callBoolean(TRANSACTION_uninstallPackage, packageName);
            }

            @Override
            public boolean uninstallPackageAsUser(String packageName, int userId) throws RemoteException {
                return callBoolean(TRANSACTION_uninstallPackageAsUser, packageName, userId);
            }

            @Override
            public int[] getPackageInstalledUsers(String packageName) throws RemoteException {
                Parcel reply = call(TRANSACTION_getPackageInstalledUsers, packageName);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<GuestAppInfo> getInstalledApps(int flags) throws RemoteException {
                Parcel reply = call(TRANSACTION_getInstalledApps, flags);
                try {
                    // GuestAppInfo.CREATOR rebuilds each element; the count read first was written
                    // by writeTypedList on the Stub side.
                    return reply.createTypedArrayList(GuestAppInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<GuestAppInfo> getInstalledAppsAsUser(int userId, int flags) throws RemoteException {
                Parcel reply = call(TRANSACTION_getInstalledAppsAsUser, userId, flags);
                try {
                    return reply.createTypedArrayList(GuestAppInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getInstalledAppCount() throws RemoteException {
                // Passes no arguments, so call() writes only the interface token.
                Parcel reply = call(TRANSACTION_getInstalledAppCount);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isAppInstalled(String packageName) throws RemoteException {
                return callBoolean(TRANSACTION_isAppInstalled, packageName);
            }

            @Override
            public boolean isAppInstalledAsUser(int userId, String packageName) throws RemoteException {
                return callBoolean(TRANSACTION_isAppInstalledAsUser, userId, packageName);
            }

            @Override
            public void registerObserver(IPackageObserver observer) throws RemoteException {
                // The observer is wrapped in a BinderArg so that call() writes its binder; the
                // bare observer would reach the ClassCastException branch.
                callVoid(TRANSACTION_registerObserver, new BinderArg(observer));
            }

            @Override
            public void unregisterObserver(IPackageObserver observer) throws RemoteException {
                callVoid(TRANSACTION_unregisterObserver, new BinderArg(observer));
            }

            @Override
            public GInstallProgress getInstallProgress(String packageName) throws RemoteException {
                Parcel reply = call(TRANSACTION_getInstallProgress, packageName);
                try {
                    return reply.readInt() != 0 ? GInstallProgress.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setPackageChangeListener(IPackageChangeListener listener) throws RemoteException {
                callVoid(TRANSACTION_setPackageChangeListener, new BinderArg(listener));
            }

            @Override
            public GuestAppInfo getGuestAppInfo(String packageName, int flags) throws RemoteException {
                Parcel reply = call(TRANSACTION_getGuestAppInfo, packageName, flags);
                try {
                    return reply.readInt() != 0 ? GuestAppInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isPackageLaunched(int userId, String packageName) throws RemoteException {
                // Passes userId before packageName, matching the reads in the isPackageLaunched
                // case of onTransact.
                return callBoolean(TRANSACTION_isPackageLaunched, userId, packageName);
            }

            @Override
            public void setPackageHidden(int userId, String packageName, boolean hidden) throws RemoteException {
                // hidden is boxed to Boolean and written by call() as 1 or 0.
                callVoid(TRANSACTION_setPackageHidden, userId, packageName, hidden);
            }
        }
    }
}
