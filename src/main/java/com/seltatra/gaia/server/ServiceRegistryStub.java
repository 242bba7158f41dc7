package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder GServiceProvider hands out through call("@"): a client asks it for a service binder
 * by name, and it answers from {@link BinderRegistry}. The stub side and {@link #getService(IBinder,
 * String)} must agree on the descriptor, the code and the field order.
 */
public class ServiceRegistryStub extends Binder implements IInterface {

    private static final String DESCRIPTOR = "com.seltatra.gaia.server.ServiceRegistryStub";
    static final int TRANSACTION_getService = 1;

    /**
     * Names this registry instance, a new one for each start of the supervisor.
     */
    private final String token;

    public ServiceRegistryStub(String token) {
        this.token = token;
        attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * The binder registered under name, or null.
     */
    public IBinder getService(String name) {
        return BinderRegistry.getBinder(name);
    }

    /**
     * Client side: asks a registry binder, local or remote, for the service binder registered
     * under name. A registry of this process is asked directly, without parceling.
     */
    public static IBinder getService(IBinder registry, String name) throws RemoteException {
        IInterface local = registry.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ServiceRegistryStub) {
            return ((ServiceRegistryStub) local).getService(name);
        }
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            registry.transact(TRANSACTION_getService, _data, _reply, 0);
            _reply.readException();
            return _reply.readStrongBinder();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_getService: {
                data.enforceInterface(DESCRIPTOR);
                IBinder service = getService(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(service);
                return true;
            }
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public String toString() {
        return "ServiceRegistryStub{" + token + "}";
    }
}
