/*
 * Carries eleven per-virtual-user account operations across Binder between a client and the
 * process that keeps the accounts. A caller gets an IGaiaAccountService from asInterface, which
 * yields the Stub itself when the binder is local and a Proxy otherwise. Each Proxy method
 * flattens its arguments into a Parcel after the interface token, always starting with userId,
 * then blocks in transact. Stub.onTransact checks the token, reads the fields back in the same
 * order, calls the abstract method a server subclass implements, and writes an exception header
 * followed by any result. Nullable Account and Bundle arguments travel behind a 1/0 presence int
 * so the reader knows whether an object follows.
 */
package com.seltatra.gaia.server;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the "account" service: the accounts of the guests, kept per virtual user,
 * and the account authenticators the guests declare. The stub and proxy below must agree on the
 * descriptor, the codes and the field order.
 */
public interface IGaiaAccountService extends IInterface {

    /**
     * Every operation takes the virtual user id as its first argument, and both sides send and
     * read it before any other field.
     */
    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) throws RemoteException;

    public Account[] getAccounts(int userId, String accountType) throws RemoteException;

    /**
     * The boolean result crosses the wire as an int, 1 for true and 0 for false, and is decoded as
     * any nonzero value meaning true.
     */
    public boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) throws RemoteException;

    public boolean removeAccountExplicitly(int userId, Account account) throws RemoteException;

    public String getPassword(int userId, Account account) throws RemoteException;

    public void setPassword(int userId, Account account, String password) throws RemoteException;

    public String getUserData(int userId, Account account, String key) throws RemoteException;

    public void setUserData(int userId, Account account, String key, String value) throws RemoteException;

    public String peekAuthToken(int userId, Account account, String authTokenType) throws RemoteException;

    public void setAuthToken(int userId, Account account, String authTokenType, String authToken) throws RemoteException;

    /**
     * Takes an account type rather than an Account, so unlike most of the other operations it
     * needs no presence flag on the wire.
     */
    public void invalidateAuthToken(int userId, String accountType, String authToken) throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaAccountService {
        /**
         * Serves three roles: the token each Proxy call writes first, the value enforceInterface
         * compares it with, and the key attachInterface and queryLocalInterface use to find a
         * same-process object. Changing it on only one side makes every remote call fail the token
         * check.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaAccountService";
        /**
         * These codes are what actually select the case in onTransact; if a proxy and a stub
         * number a method differently, a call lands on the wrong case or falls through to
         * super.onTransact.
         */
        static final int TRANSACTION_getAuthenticatorTypes = 1;
        static final int TRANSACTION_getAccounts = 2;
        static final int TRANSACTION_addAccountExplicitly = 3;
        static final int TRANSACTION_removeAccountExplicitly = 4;
        static final int TRANSACTION_getPassword = 5;
        static final int TRANSACTION_setPassword = 6;
        static final int TRANSACTION_getUserData = 7;
        static final int TRANSACTION_setUserData = 8;
        static final int TRANSACTION_peekAuthToken = 9;
        static final int TRANSACTION_setAuthToken = 10;
        static final int TRANSACTION_invalidateAuthToken = 11;

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return this
         * object instead of building a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. For a local stub the caller gets the object itself, so calls
         * become plain Java calls with no parceling and the same Account and Bundle objects reach
         * the implementation.
         */
        public static IGaiaAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaAccountService) ? (IGaiaAccountService) ii : new Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case reads fields in exactly the order the matching Proxy method writes them,
         * since a Parcel has no field names; one out-of-order read shifts every later value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getAuthenticatorTypes: {
                    // A missing or different interface token makes enforceInterface throw
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    AuthenticatorDescription[] _result = this.getAuthenticatorTypes(userId);
                    reply.writeNoException();
                    // writeTypedArray writes the length and then each element behind its own
                    // presence int; a null array goes out as length -1 and the proxy's
                    // createTypedArray turns it back into null.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String accountType = data.readString();
                    Account[] _result = this.getAccounts(userId, accountType);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_addAccountExplicitly: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // A 0 flag means the caller passed null, so no Account bytes follow and the
                    // implementation receives null.
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String password = data.readString();
                    // Same presence-flag scheme as the Account: 1 is followed by the Bundle's
                    // contents, 0 by nothing.
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    boolean _result = this.addAccountExplicitly(userId, account, password, extras);
                    reply.writeNoException();
                    // Written after writeNoException, matching the proxy, which checks the
                    // exception header before reading this int.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeAccountExplicitly: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    boolean _result = this.removeAccountExplicitly(userId, account);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String _result = this.getPassword(userId, account);
                    reply.writeNoException();
                    // writeString accepts null, so an implementation returning null for an unknown
                    // account reaches the client as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String password = data.readString();
                    this.setPassword(userId, account, password);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String key = data.readString();
                    String _result = this.getUserData(userId, account, key);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String key = data.readString();
                    String value = data.readString();
                    this.setUserData(userId, account, key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_peekAuthToken: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authTokenType = data.readString();
                    String _result = this.peekAuthToken(userId, account, authTokenType);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAuthToken: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authTokenType = data.readString();
                    String authToken = data.readString();
                    this.setAuthToken(userId, account, authTokenType, authToken);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invalidateAuthToken: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String accountType = data.readString();
                    String authToken = data.readString();
                    this.invalidateAuthToken(userId, accountType, authToken);
                    reply.writeNoException();
                    return true;
                }
                // Answered with the descriptor alone; no token is read or checked for this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for an account service in another process. Each method takes two pooled
         * Parcels, fills the request, calls transact with flags 0 so the thread waits for the
         * reply, and recycles both Parcels in finally, even when transact or readException throws.
         */
        private static class Proxy implements IGaiaAccountService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder rather than this, so handing the proxy to another call
             * sends the service's own binder.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends only the token and userId; the array comes back from the reply after the
             * exception header.
             */
            public AuthenticatorDescription[] getAuthenticatorTypes(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getAuthenticatorTypes, _data, _reply, 0);
                    _reply.readException();
                    // Evaluated before the finally block runs, so the array is fully built before
                    // the reply Parcel is recycled.
                    return _reply.createTypedArray(AuthenticatorDescription.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * accountType goes out as a plain string and may be null; what null means is up to the
             * implementation.
             */
            public Account[] getAccounts(int userId, String accountType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(accountType);
                    this.remote.transact(TRANSACTION_getAccounts, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArray(Account.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Request layout: token, userId, Account flag plus Account, password string, Bundle
             * flag plus Bundle. For account null and extras non-null the body is userId, 0,
             * password, 1, then the Bundle's bytes.
             */
            public boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    // Writing 1 then the Account lets the stub tell a real Account from null;
                    // skipping the flag would make the stub read the Account's first field as the
                    // flag.
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(password);
                    // The Bundle is written with its own writeToParcel behind a flag, matching the
                    // stub's Bundle.CREATOR read.
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call: it returns only after the stub's
                    // onTransact has finished and filled the reply.
                    this.remote.transact(TRANSACTION_addAccountExplicitly, _data, _reply, 0);
                    // The reply starts with the exception header; readException rethrows a
                    // server-side exception here, and the boolean is only read after it.
                    _reply.readException();
                    // Decodes the stub's 1/0 int; any nonzero value counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same Account encoding as addAccountExplicitly, with no further fields after it.
             */
            public boolean removeAccountExplicitly(int userId, Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_removeAccountExplicitly, _data, _reply, 0);
                    _reply.readException();
                    // A thrown exception from readException skips this read, so the caller sees
                    // the exception instead of false.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The returned password may be null, carried through writeString and readString
             * unchanged.
             */
            public String getPassword(int userId, Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_getPassword, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns nothing, yet still waits for the reply and calls readException, so a failure
             * in the service surfaces to the caller.
             */
            public void setPassword(int userId, Account account, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(password);
                    this.remote.transact(TRANSACTION_setPassword, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * key follows the Account on the wire; the stub reads it only after consuming the
             * presence flag and any Account bytes.
             */
            public String getUserData(int userId, Account account, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(key);
                    this.remote.transact(TRANSACTION_getUserData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * key is written before value, and the stub reads them in that order; swapping them
             * would store the value under the wrong key.
             */
            public void setUserData(int userId, Account account, String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(key);
                    _data.writeString(value);
                    this.remote.transact(TRANSACTION_setUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Asks for a stored token of authTokenType; a null result comes back as null through
             * readString.
             */
            public String peekAuthToken(int userId, Account account, String authTokenType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authTokenType);
                    this.remote.transact(TRANSACTION_peekAuthToken, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * authTokenType precedes authToken on the wire, matching the stub's two readString
             * calls.
             */
            public void setAuthToken(int userId, Account account, String authTokenType, String authToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authTokenType);
                    _data.writeString(authToken);
                    this.remote.transact(TRANSACTION_setAuthToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only strings follow userId, so the request is token, userId, accountType, authToken
             * with no presence flags.
             */
            public void invalidateAuthToken(int userId, String accountType, String authToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(accountType);
                    _data.writeString(authToken);
                    this.remote.transact(TRANSACTION_invalidateAuthToken, _data, _reply, 0);
                    // Read even though nothing is returned, so an exception from the service is
                    // rethrown here rather than lost.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
