/*
 * Defines a Binder interface through which one process hands an Intent to another for filtering
 * and gets back a possibly different or null Intent, and through which a callback binder is stored
 * and read back. Stub is the receiving side: onTransact checks the interface token, unpacks the
 * arguments from the incoming Parcel and calls the abstract methods a subclass supplies. Proxy is
 * the calling side: each method writes its arguments in the order Stub reads them, sends them
 * under a fixed transaction code and parses the reply. asInterface picks between the two, so a
 * caller in the same process calls the Stub object directly with no parceling.
 */
package com.seltatra.gaia.server.callbacks;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IIntentFilterObserver extends IInterface {

    public Intent filter(Intent intent);

    public void setCallback(IBinder binder);

    public IBinder getCallback();

    public static abstract class Stub extends Binder implements IIntentFilterObserver {
        /**
         * Every Proxy call writes this string as its interface token, and enforceInterface in
         * onTransact checks it, so both ends must use the identical string or the call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.interfaces.IIntentFilterObserver";
        /**
         * These codes must match on both ends; any code not handled in onTransact falls through to
         * Binder's own handling.
         */
        static final int TRANSACTION_filter = 1;
        static final int TRANSACTION_setCallback = 2;
        static final int TRANSACTION_getCallback = 3;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface on the same binder hand it back directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; if the binder is a Stub living in this process, that
         * object itself is returned, otherwise calls are wrapped in a Proxy that marshals them
         * across processes.
         */
        public static IIntentFilterObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IIntentFilterObserver) ? (IIntentFilterObserver) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                // The leading int is a presence flag written by the Proxy: 0 means the caller
                // passed a null Intent, which then reaches filter as null.
                case TRANSACTION_filter: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent r = null;
                    if (data.readInt() != 0) {
                        r = Intent.CREATOR.createFromParcel(data);
                    }
                    r = this.filter(r);
                    reply.writeNoException();
                    // The reply uses the same flag layout, so a null result from filter travels
                    // back as null rather than as an empty Intent.
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Whatever binder the caller wrote, including null, is passed straight to
                    // setCallback.
                    this.setCallback(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder ib = this.getCallback();
                    reply.writeNoException();
                    reply.writeStrongBinder(ib);
                    return true;
                }
                // Answers a descriptor query with the string alone, without checking an interface
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes go to Binder; its checked RemoteException is rethrown unchecked
            // because this override does not declare it.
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

        private static class Proxy implements IIntentFilterObserver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token, presence flag and Intent, then makes a blocking transact call;
             * readException rethrows any exception the remote side reported before the result is
             * parsed, and the finally block recycles both Parcels even when that throws.
             */
            public Intent filter(Intent intent) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Intent r;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    try {
                        this.remote.transact(TRANSACTION_filter, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                    r = _reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return r;
            }

            public void setCallback(IBinder binder) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    try {
                        this.remote.transact(TRANSACTION_setCallback, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public IBinder getCallback() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder returnObj;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    try {
                        this.remote.transact(TRANSACTION_getCallback, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                    // The binder is read only after readException, mirroring the Stub, which
                    // writes writeNoException before writeStrongBinder.
                    returnObj = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return returnObj;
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
