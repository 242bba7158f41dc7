/*
 * Defines a one-call binder interface that carries a single Intent, possibly null, from a client
 * to whatever object implements processBroadcast. asInterface hands back the implementing object
 * itself when the binder lives in this process, and otherwise wraps the binder in a Proxy. The
 * Proxy writes the interface token, a presence flag and the Intent, then waits on the transaction.
 * The Stub's onTransact reads those fields back in the same order, runs processBroadcast and
 * writes an empty success reply, which the Proxy checks for a relayed exception.
 */
package com.seltatra.gaia.server;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which a receiver registered in the helper's process hands a caught
 * broadcast back to the supervisor. The stub and proxy below must agree on the descriptor, the
 * code and the field order.
 */
public interface IStaticBroadcastProcessor extends IInterface {

    public void processBroadcast(Intent intent);

    public static abstract class Stub extends Binder implements IStaticBroadcastProcessor {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IStaticBroadcastProcessor";
        static final int TRANSACTION_processBroadcast = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IStaticBroadcastProcessor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                // A remote binder has no local interface, so queryLocalInterface gives null there
                // and the caller gets a Proxy instead.
                return (ii instanceof IStaticBroadcastProcessor) ? (IStaticBroadcastProcessor) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case TRANSACTION_processBroadcast: {
                    // Checks that the caller wrote the same descriptor token and moves past it, so
                    // the next read lands on the presence flag.
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = null;
                    // Flag 0 means a null Intent was sent and no Intent follows.
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    this.processBroadcast(intent);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Binder's checked RemoteException escapes undeclared through rethrow.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                throw rethrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is erased at runtime, so the original exception is thrown unchanged; the
            // RuntimeException return type only lets callers write throw rethrow(e), so the
            // compiler treats that branch as finished.
            throw (T) thrown;
        }

        private static class Proxy implements IStaticBroadcastProcessor {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void processBroadcast(Intent intent) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    try {
                        // Flags 0 makes this a two-way call: the thread waits until the remote
                        // onTransact has written its reply.
                        this.remote.transact(TRANSACTION_processBroadcast, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    // Throws here any exception the remote side recorded in the reply; on success
                    // it consumes the marker left by writeNoException.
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
