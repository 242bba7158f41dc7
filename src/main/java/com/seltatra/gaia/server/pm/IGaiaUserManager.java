package com.seltatra.gaia.server.pm;

import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The supervisor's "user" service: the virtual users (spaces) guests can be installed for. Stub
 * and proxy must agree on the descriptor, the codes and the order of the arguments.
 */
public interface IGaiaUserManager extends IInterface {

    UserInfo getUser(int userId) throws RemoteException;

    UserInfo createUser(String name, int flags) throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaUserManager {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.pm.IGaiaUserManager";

        static final int TRANSACTION_getUser = 1;
        static final int TRANSACTION_createUser = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process is returned as it is; any other gets a proxy. Null gives null.
         */
        public static IGaiaUserManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaUserManager) ? (IGaiaUserManager) ii : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            UserInfo result;
            switch (code) {
                case TRANSACTION_getUser:
                    data.enforceInterface(DESCRIPTOR);
                    result = getUser(data.readInt());
                    break;
                case TRANSACTION_createUser:
                    data.enforceInterface(DESCRIPTOR);
                    result = createUser(data.readString(), data.readInt());
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            // A flag 0 stands for null; 1 is followed by the user.
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        /**
         * Proxy for the service in the supervisor process. Every call blocks until the service
         * returns.
         */
        private static class Proxy implements IGaiaUserManager {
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

            @Override
            public UserInfo getUser(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(userId);
                return transact(TRANSACTION_getUser, data);
            }

            @Override
            public UserInfo createUser(String name, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(name);
                data.writeInt(flags);
                return transact(TRANSACTION_createUser, data);
            }

            /**
             * Sends the call and reads the user back; recycles both parcels.
             */
            private UserInfo transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
