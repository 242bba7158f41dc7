/*
 * Carries badge-count lists across a binder. A holder of an IBinder gets a listener from
 * asInterface, which returns the local stub when the binder lives in this process and otherwise
 * wraps it in a Proxy. The proxy's onBadgesChanged writes the descriptor token and the list into a
 * parcel and sends transaction 1. The stub's onTransact checks that token, rebuilds the list with
 * BadgerInfo.CREATOR and calls the subclass's onBadgesChanged, so both sides must write and read
 * the same fields in the same order.
 */
package com.seltatra.gaia.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.remote.BadgerInfo;

import java.util.List;

/**
 * Binder contract of a listener the app registers with the supervisor's activity manager: it
 * hears the badge counts the guests set. The stub and proxy below must agree on the descriptor and
 * the code.
 */
public interface BadgerChangeListener extends IInterface {

    void onBadgesChanged(List<BadgerInfo> infos) throws RemoteException;

    abstract class BadgerChangeListenerStub extends Binder implements BadgerChangeListener {
        private static final String DESCRIPTOR = "com.seltatra.gaia.client.BadgerChangeListener";
        /**
         * Transaction code shared by stub and proxy; if one side changes it alone, the call falls
         * through to Binder's default handling instead of reaching onBadgesChanged.
         */
        static final int TRANSACTION_onBadgesChanged = 1;

        public BadgerChangeListenerStub() {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object, so local callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process yields the stub itself, and any
         * other is wrapped in a Proxy that marshals each call.
         */
        public static BadgerChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof BadgerChangeListener) ? (BadgerChangeListener) ii : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onBadgesChanged: {
                    // Throws SecurityException when the parcel's token, written by the proxy's
                    // writeInterfaceToken, does not match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // The list comes back in the order the proxy wrote it, and a null list written
                    // by writeTypedList is read back as null.
                    onBadgesChanged(data.createTypedArrayList(BadgerInfo.CREATOR));
                    // Reached only after onBadgesChanged returns, so the proxy's readException
                    // finds no error to rethrow.
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's query for this binder's descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Other codes, such as ping or dump, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BadgerChangeListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onBadgesChanged(List<BadgerInfo> infos) throws RemoteException {
                // Both parcels come from the pool and are returned in finally, whether transact
                // succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(infos);
                    // Flag 0 makes the call synchronous: the caller blocks until the stub has
                    // written the reply.
                    remote.transact(TRANSACTION_onBadgesChanged, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
