package com.seltatra.gaia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.remote.location.GCell;
import com.seltatra.gaia.remote.location.LocationG;

import java.util.List;

/**
 * Binder contract of the "virtual-loc" service: the cells and locations shown to the guests in
 * place of the device's, kept per user and package. The stub and proxy below must agree on the
 * descriptor, the codes and the field order.
 */
public interface IGaiaLocationService extends IInterface {

    public int getCellCount(int userId, String pkg) throws RemoteException;

    public void setLocationMode(int userId, String pkg, int mode) throws RemoteException;

    public void addCell(int userId, String pkg, GCell cell) throws RemoteException;

    public void setCells(int userId, String pkg, List<GCell> cells) throws RemoteException;

    public void addCells(int userId, String pkg, List<GCell> cells) throws RemoteException;

    public GCell getCell(int userId, String pkg) throws RemoteException;

    public List<GCell> getCells(int userId, String pkg) throws RemoteException;

    public List<GCell> getAllCells(int userId, String pkg) throws RemoteException;

    public void updateCell(GCell cell) throws RemoteException;

    public void updateCells(List<GCell> cells) throws RemoteException;

    public void removeCells(List<GCell> cells) throws RemoteException;

    public void setLocation(int userId, String pkg, LocationG location) throws RemoteException;

    public LocationG getLocation(int userId, String pkg) throws RemoteException;

    public void setLastLocation(LocationG location) throws RemoteException;

    public LocationG getLastLocation() throws RemoteException;

    public static abstract class Stub extends Binder implements IGaiaLocationService {
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IGaiaLocationService";
        static final int TRANSACTION_getCellCount = 1;
        static final int TRANSACTION_setLocationMode = 2;
        static final int TRANSACTION_addCell = 3;
        static final int TRANSACTION_setCells = 4;
        static final int TRANSACTION_addCells = 5;
        static final int TRANSACTION_getCell = 6;
        static final int TRANSACTION_getCells = 7;
        static final int TRANSACTION_getAllCells = 8;
        static final int TRANSACTION_updateCell = 9;
        static final int TRANSACTION_updateCells = 10;
        static final int TRANSACTION_removeCells = 11;
        static final int TRANSACTION_setLocation = 12;
        static final int TRANSACTION_getLocation = 13;
        static final int TRANSACTION_setLastLocation = 14;
        static final int TRANSACTION_getLastLocation = 15;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGaiaLocationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IGaiaLocationService) ? (IGaiaLocationService) ii : new Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getCellCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    int _result = this.getCellCount(userId, pkg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setLocationMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    int mode = data.readInt();
                    this.setLocationMode(userId, pkg, mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCell: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    GCell cell = data.readInt() != 0 ? GCell.CREATOR.createFromParcel(data) : null;
                    this.addCell(userId, pkg, cell);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCells: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    List<GCell> cells = data.createTypedArrayList(GCell.CREATOR);
                    this.setCells(userId, pkg, cells);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCells: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    List<GCell> cells = data.createTypedArrayList(GCell.CREATOR);
                    this.addCells(userId, pkg, cells);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCell: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    GCell _result = this.getCell(userId, pkg);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCells: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    List<GCell> _result = this.getCells(userId, pkg);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getAllCells: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    List<GCell> _result = this.getAllCells(userId, pkg);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_updateCell: {
                    data.enforceInterface(DESCRIPTOR);
                    GCell cell = data.readInt() != 0 ? GCell.CREATOR.createFromParcel(data) : null;
                    this.updateCell(cell);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCells: {
                    data.enforceInterface(DESCRIPTOR);
                    List<GCell> cells = data.createTypedArrayList(GCell.CREATOR);
                    this.updateCells(cells);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCells: {
                    data.enforceInterface(DESCRIPTOR);
                    List<GCell> cells = data.createTypedArrayList(GCell.CREATOR);
                    this.removeCells(cells);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    LocationG location = data.readInt() != 0 ? LocationG.CREATOR.createFromParcel(data) : null;
                    this.setLocation(userId, pkg, location);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    LocationG _result = this.getLocation(userId, pkg);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setLastLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    LocationG location = data.readInt() != 0 ? LocationG.CREATOR.createFromParcel(data) : null;
                    this.setLastLocation(location);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLastLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    LocationG _result = this.getLastLocation();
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

        private static class Proxy implements IGaiaLocationService {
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

            public int getCellCount(int userId, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    this.remote.transact(TRANSACTION_getCellCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setLocationMode(int userId, String pkg, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeInt(mode);
                    this.remote.transact(TRANSACTION_setLocationMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addCell(int userId, String pkg, GCell cell) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    if (cell != null) {
                        _data.writeInt(1);
                        cell.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_addCell, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setCells(int userId, String pkg, List<GCell> cells) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeTypedList(cells);
                    this.remote.transact(TRANSACTION_setCells, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addCells(int userId, String pkg, List<GCell> cells) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    _data.writeTypedList(cells);
                    this.remote.transact(TRANSACTION_addCells, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public GCell getCell(int userId, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    this.remote.transact(TRANSACTION_getCell, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? GCell.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<GCell> getCells(int userId, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    this.remote.transact(TRANSACTION_getCells, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(GCell.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<GCell> getAllCells(int userId, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    this.remote.transact(TRANSACTION_getAllCells, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(GCell.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateCell(GCell cell) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cell != null) {
                        _data.writeInt(1);
                        cell.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_updateCell, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateCells(List<GCell> cells) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(cells);
                    this.remote.transact(TRANSACTION_updateCells, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeCells(List<GCell> cells) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(cells);
                    this.remote.transact(TRANSACTION_removeCells, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setLocation(int userId, String pkg, LocationG location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_setLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public LocationG getLocation(int userId, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeString(pkg);
                    this.remote.transact(TRANSACTION_getLocation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? LocationG.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setLastLocation(LocationG location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_setLastLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public LocationG getLastLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getLastLocation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? LocationG.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
