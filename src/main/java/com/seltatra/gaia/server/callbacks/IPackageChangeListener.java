/*
 * Defines a Binder callback interface for reporting package events: a change carrying an ApkInfo
 * and two ints, the end of an install carrying an InstallResult, and a status int for a package
 * name. Stub decodes each incoming transaction and calls the matching abstract method on a
 * subclass, while Proxy encodes the calls on the sending side. The order in which each Proxy
 * method writes its fields is the order Stub reads them, so changing one side without the other
 * shifts every value that follows. asInterface returns the local object when the binder lives in
 * this process and a Proxy otherwise.
 */
package com.seltatra.gaia.server.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.InstallResult;

public interface IPackageChangeListener extends IInterface {
    public void onPackageChanged(ApkInfo info, int code, int extra);

    public void onInstallFinished(InstallResult result);

    public void onPackageStatus(String packageName, int status);

    public static abstract class Stub extends Binder implements IPackageChangeListener {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * receipt, so both ends must agree on this exact string.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.interfaces.IPackageChangeListener";
        static final int TRANSACTION_onPackageChanged = 1;
        static final int TRANSACTION_onInstallFinished = 2;
        static final int TRANSACTION_onPackageStatus = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
         * a Proxy that sends each call over the binder.
         */
        public static IPackageChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IPackageChangeListener) ? (IPackageChangeListener) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case TRANSACTION_onPackageChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    ApkInfo info = null;
                    // A 0 flag means the sender passed a null ApkInfo; nothing more is read for
                    // it, and the two ints follow directly.
                    if (data.readInt() != 0) {
                        info = ApkInfo.CREATOR.createFromParcel(data);
                    }

                    // Java evaluates arguments left to right, so the first readInt becomes code
                    // and the second becomes extra, matching the Proxy writing code before extra.
                    this.onPackageChanged(info, data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInstallFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    InstallResult result = null;
                    // Same presence-flag layout as above: 0 yields a null InstallResult without
                    // reading any further fields.
                    if (data.readInt() != 0) {
                        result = InstallResult.CREATOR.createFromParcel(data);
                    }

                    this.onInstallFinished(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPackageStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads the package name string before the status
                    // int, the order the Proxy writes them.
                    this.onPackageStatus(data.readString(), data.readInt());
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
         * Every method sends a synchronous transaction with flags 0, so the caller blocks until
         * the other side has run the method and written its reply.
         */
        private static class Proxy implements IPackageChangeListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onPackageChanged(ApkInfo info, int code, int extra) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 written first tells the Stub whether an ApkInfo follows, which
                    // lets a null argument survive the trip.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(code);
                    _data.writeInt(extra);
                    try {
                        this.remote.transact(TRANSACTION_onPackageChanged, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    // readException rethrows on this side any exception the remote handler
                    // reported; with writeNoException on the Stub side it simply returns.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onInstallFinished(InstallResult result) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    try {
                        this.remote.transact(TRANSACTION_onInstallFinished, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPackageStatus(String packageName, int status) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(status);
                    try {
                        this.remote.transact(TRANSACTION_onPackageStatus, _data, _reply, 0);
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
             * Reports the same token that every call in this Proxy writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
