/*
 * Defines a binder interface for four integer settings, two getters and two setters, split into a
 * Stub that serves transactions and a Proxy that sends them. Callers go through Stub.asInterface,
 * which hands back the local object in the same process or a Proxy around a remote binder. Every
 * proxy method funnels into one of two private helpers. getInt sends only the token and reads one
 * int back, and setInt sends the token plus one int and reads nothing but the exception marker.
 */
package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the "setting_mgr" service: the engine settings the app's settings screen
 * changes (notify method 0 = all, 1 = number only, 2 = none; hide from recent 1 = on, 0 = off).
 * The stub and proxy below must agree on the descriptor, the codes and the field order.
 */
public interface IGaiaSettingService extends IInterface {

    public int getNotifyMethod() throws RemoteException;

    public void setNotifyMethod(int method) throws RemoteException;

    public int getHideFromRecent() throws RemoteException;

    public void setHideFromRecent(int hide) throws RemoteException;

    /**
     * Server side: a subclass implements the four methods, and onTransact maps codes 1 to 4 onto
     * them.
     */
    public static abstract class Stub extends Binder implements IGaiaSettingService {
        /**
         * Used as the interface token on every call and as the local lookup key, so stub and proxy
         * must share the exact string.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaSettingService";
        /**
         * The proxy passes these same constants into getInt and setInt, so a code must match on
         * both sides or the call reaches the wrong method.
         */
        static final int TRANSACTION_getNotifyMethod = 1;
        static final int TRANSACTION_setNotifyMethod = 2;
        static final int TRANSACTION_getHideFromRecent = 3;
        static final int TRANSACTION_setHideFromRecent = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder from this process is returned as the implementing object, and
         * any other binder is wrapped in a Proxy.
         */
        public static IGaiaSettingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
                return (ii instanceof IGaiaSettingService) ? (IGaiaSettingService) ii : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Getter cases read nothing after the token and reply with one int, while setter cases
         * read one int and reply with only the marker.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getNotifyMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    int r = this.getNotifyMethod();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_setNotifyMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    // The raw int goes straight to the implementation; the stub does no range
                    // check on the value.
                    this.setNotifyMethod(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getHideFromRecent: {
                    data.enforceInterface(DESCRIPTOR);
                    int r = this.getHideFromRecent();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_setHideFromRecent: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setHideFromRecent(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Replies with the descriptor without checking a token, as descriptor queries
                // carry none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: the four methods differ only in the transaction code they pass to the
         * shared helpers.
         */
        private static class Proxy implements IGaiaSettingService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int getNotifyMethod() throws RemoteException {
                return getInt(TRANSACTION_getNotifyMethod);
            }

            public void setNotifyMethod(int method) throws RemoteException {
                setInt(TRANSACTION_setNotifyMethod, method);
            }

            public int getHideFromRecent() throws RemoteException {
                return getInt(TRANSACTION_getHideFromRecent);
            }

            public void setHideFromRecent(int hide) throws RemoteException {
                setInt(TRANSACTION_setHideFromRecent, hide);
            }

            /**
             * Shared by both getters: sends the token alone, then reads the exception marker
             * before the single int result.
             */
            private int getInt(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 means the call waits for the reply, so the result can be read right
                    // after.
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by both setters: the value is the only field after the token, matching the
             * stub's single readInt.
             */
            private void setInt(int code, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The value is sent unchanged; for example, passing 2 to setNotifyMethod
                    // writes the int 2 after the token.
                    _data.writeInt(value);
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returned from the constant without contacting the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
