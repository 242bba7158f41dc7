package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the "guest_crash" service, told about each uncaught exception of a guest
 * process. The stub and proxy below must agree on the descriptor, the code and the field order.
 */
public interface IGaiaGuestCrashService extends IInterface {

    public void handleUncaughtException(GGuestUncaughtException exception, boolean finish)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaGuestCrashService {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaGuestCrashService";
        static final int TRANSACTION_handleUncaughtException = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGaiaGuestCrashService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IGaiaGuestCrashService) ? (IGaiaGuestCrashService) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_handleUncaughtException: {
                    data.enforceInterface(DESCRIPTOR);
                    GGuestUncaughtException exception = null;
                    // Flag 0 means a null exception was sent and nothing of it follows.
                    if (data.readInt() != 0) {
                        exception = GGuestUncaughtException.CREATOR.createFromParcel(data);
                    }
                    this.handleUncaughtException(exception, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGaiaGuestCrashService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void handleUncaughtException(GGuestUncaughtException exception, boolean finish)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (exception != null) {
                        _data.writeInt(1);
                        exception.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(finish ? 1 : 0);
                    this.remote.transact(TRANSACTION_handleUncaughtException, _data, _reply, 0);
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
