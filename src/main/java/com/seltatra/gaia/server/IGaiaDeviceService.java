package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.remote.DeviceInfo;

/**
 * Binder contract of the "device" service: the device identity each virtual user's guests are
 * shown. The stub and proxy below must agree on the descriptor, the codes and the field order.
 */
public interface IGaiaDeviceService extends IInterface {

    public DeviceInfo getDeviceInfo(int userId) throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaDeviceService {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaDeviceService";
        static final int TRANSACTION_getDeviceInfo = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGaiaDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaDeviceService) ? (IGaiaDeviceService) ii : new Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    DeviceInfo _result = this.getDeviceInfo(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGaiaDeviceService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public DeviceInfo getDeviceInfo(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
