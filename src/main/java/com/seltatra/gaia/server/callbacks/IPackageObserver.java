/*
 * Defines a Binder interface for receiving package events: install, removal, a result code with a
 * message, an error code with a reason, and install and uninstall for a given user id.
 * Stub.onTransact reads each call's arguments in the order the matching Proxy method writes them
 * and invokes the abstract method a subclass supplies. Proxy packs the arguments, sends them under
 * a fixed transaction code and waits for the reply. The two per-user methods share one case in
 * Stub and one helper in Proxy, since both carry the same user id and package name layout and
 * differ only in their code.
 */
package com.seltatra.gaia.server.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageObserver extends IInterface {

    public void onPackageInstalled(String packageName);

    public void onPackageRemoved(String packageName);

    public void onPackageResult(int resultCode, String msg);

    public void onPackageError(int errorCode, String reason);

    public void onPackageInstalledAsUser(int userId, String packageName) throws RemoteException;

    public void onPackageUninstalledAsUser(int userId, String packageName) throws RemoteException;

    public static abstract class Stub extends Binder implements IPackageObserver {
        /**
         * Every Proxy call writes this string as its interface token and enforceInterface checks
         * it on receipt, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.interfaces.IPackageObserver";
        /**
         * Codes 1 to 6 must stay the same in Stub and Proxy; onTransact dispatches on them, and
         * any other code goes to Binder.
         */
        static final int TRANSACTION_onPackageInstalled = 1;
        static final int TRANSACTION_onPackageRemoved = 2;
        static final int TRANSACTION_onPackageResult = 3;
        static final int TRANSACTION_onPackageError = 4;
        static final int TRANSACTION_onPackageInstalledAsUser = 5;
        static final int TRANSACTION_onPackageUninstalledAsUser = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
         * a Proxy that sends each call across the binder.
         */
        public static IPackageObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IPackageObserver) ? (IPackageObserver) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case TRANSACTION_onPackageInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null package name written by the Proxy arrives here as null.
                    this.onPackageInstalled(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPackageRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPackageRemoved(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPackageResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right argument evaluation reads the int before the string, matching
                    // writeInt then writeString in the Proxy.
                    this.onPackageResult(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPackageError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPackageError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Both per-user codes share this case; the code is tested again below to choose
                // which method to call.
                case TRANSACTION_onPackageInstalledAsUser:
                case TRANSACTION_onPackageUninstalledAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    // The user id is read before the package name, as the proxy writes them.
                    int userId = data.readInt();
                    String packageName = data.readString();
                    // These two methods declare RemoteException, so it is caught here and rethrown
                    // unchecked, leaving onTransact's own signature unchanged.
                    try {
                        if (code == TRANSACTION_onPackageInstalledAsUser) {
                            this.onPackageInstalledAsUser(userId, packageName);
                        } else {
                            this.onPackageUninstalledAsUser(userId, packageName);
                        }
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    // Reached only when the handler returned without throwing.
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the string alone, with no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above go to Binder; its checked RemoteException is rethrown
            // unchecked because this override does not declare it.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                throw rethrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Each method makes a synchronous transaction with flags 0, so the caller blocks until the
         * remote side has run the method and replied.
         */
        private static class Proxy implements IPackageObserver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onPackageInstalled(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name may be null; it is written and read back as null.
                    _data.writeString(packageName);
                    try {
                        this.remote.transact(TRANSACTION_onPackageInstalled, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    // readException rethrows on this side any exception the remote handler
                    // reported; after writeNoException it simply returns.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they return to the pool even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPackageRemoved(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    try {
                        this.remote.transact(TRANSACTION_onPackageRemoved, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPackageResult(int resultCode, String msg) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resultCode);
                    _data.writeString(msg);
                    try {
                        this.remote.transact(TRANSACTION_onPackageResult, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPackageError(int errorCode, String reason) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(reason);
                    try {
                        this.remote.transact(TRANSACTION_onPackageError, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Forwards to transactAsUser with this method's own code; the uninstall variant below
             * differs only in that code.
             */
            public void onPackageInstalledAsUser(int userId, String packageName) throws RemoteException {
                transactAsUser(TRANSACTION_onPackageInstalledAsUser, userId, packageName);
            }

            public void onPackageUninstalledAsUser(int userId, String packageName) throws RemoteException {
                transactAsUser(TRANSACTION_onPackageUninstalledAsUser, userId, packageName);
            }

            /**
             * Unlike the other Proxy methods, this helper lets a RemoteException from transact
             * pass straight out to the caller instead of wrapping it with rethrow, which the two
             * public per-user methods allow by declaring it.
             */
            private void transactAsUser(int code, int userId, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The user id is written before the package name, the order in which the
                    // shared Stub case reads them.
                    _data.writeInt(userId);
                    _data.writeString(packageName);
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
