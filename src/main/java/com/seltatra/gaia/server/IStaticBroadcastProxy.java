/*
 * Defines a binder interface with two calls, start and stop, that take no arguments and return
 * nothing, so each carries only the interface token. asInterface returns the implementing object
 * for a binder in the same process and a Proxy otherwise. Both Proxy methods go through one helper
 * that sends the matching transaction code and waits for the reply. The Stub's onTransact maps
 * code 1 to start and code 2 to stop, then writes an empty success reply.
 */
package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of a receiver registration held in the helper's process: start registers it,
 * stop unregisters it. The stub and proxy below must agree on the descriptor and the codes.
 */
public interface IStaticBroadcastProxy extends IInterface {

    public void start();

    public void stop();

    public static abstract class Stub extends Binder implements IStaticBroadcastProxy {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IStaticBroadcastProxy";
        /**
         * These codes are the only link between a Proxy call and the Stub method it reaches;
         * swapping them would run stop on a start request.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStaticBroadcastProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                // A binder in the same process resolves to the implementing object, so start and
                // stop then run on the caller's thread without parceling.
                return (ii instanceof IStaticBroadcastProxy) ? (IStaticBroadcastProxy) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case TRANSACTION_start: {
                    // A token other than DESCRIPTOR makes this check throw before start runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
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
                // Codes other than 1, 2 and the descriptor query go to Binder's default handling.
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

        private static class Proxy implements IStaticBroadcastProxy {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void start() {
                call(TRANSACTION_start);
            }

            public void stop() {
                call(TRANSACTION_stop);
            }

            // Both calls carry the interface token alone.
            private void call(int code) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    try {
                        // The code alone decides which Stub method runs; the call blocks until the
                        // remote side replies.
                        this.remote.transact(code, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    // Throws here an exception that the remote start or stop reported in the reply
                    // header.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in every case, including when rethrow or
                    // readException throws.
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
