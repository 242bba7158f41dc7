package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.bugreport.commons.ParcelableException;

/**
 * Binder contract of the "bug_reporter" service: one crash report per call. The stub and proxy
 * below must agree on the descriptor, the transaction code and the order of fields.
 */
public interface IBugReporter extends IInterface {

    public void report(ParcelableException exception, String packageName, String processName,
                       String event, Bundle extras) throws RemoteException;

    public static abstract class Stub extends Binder implements IBugReporter {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IBugReporter";
        static final int TRANSACTION_report = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBugReporter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A binder of this process gives the local object; any other is wrapped in a
                // proxy.
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IBugReporter) ? (IBugReporter) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_report: {
                    data.enforceInterface(DESCRIPTOR);
                    // Presence flag, then the exception; the strings and the Bundle follow in the
                    // proxy's write order.
                    ParcelableException exception = null;
                    if (data.readInt() != 0) {
                        exception = ParcelableException.CREATOR.createFromParcel(data);
                    }
                    String packageName = data.readString();
                    String processName = data.readString();
                    String event = data.readString();
                    Bundle extras = data.readBundle(getClass().getClassLoader());
                    this.report(exception, packageName, processName, event, extras);
                    reply.writeNoException();
                    return true;
                }
                // Answered with the descriptor alone, with no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a reporter in another process. Each call blocks until the reply.
         */
        private static class Proxy implements IBugReporter {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void report(ParcelableException exception, String packageName, String processName,
                               String event, Bundle extras) throws RemoteException {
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
                    _data.writeString(packageName);
                    _data.writeString(processName);
                    _data.writeString(event);
                    // writeBundle accepts null and the stub's readBundle gives it back as null.
                    _data.writeBundle(extras);
                    this.remote.transact(TRANSACTION_report, _data, _reply, 0);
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
