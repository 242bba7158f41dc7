/*
 * Forwards cell and location get/set calls to the remote IGaiaLocationService, fetched through
 * serviceFetcher on each call. Most calls are keyed by a userId and a package string, and the
 * ForCaller helpers fill in those two from MethodHook for the current caller. updateCell,
 * updateCells, removeCells and the last-location pair send no key at all. A RemoteException goes
 * to ClientContext.onRemoteException without logging, and methods with a result return its value.
 */
package com.seltatra.gaia.client.proxy2;

import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.remote.location.GCell;
import com.seltatra.gaia.remote.location.LocationG;
import com.seltatra.gaia.server.IGaiaLocationService;

import java.util.List;

public class LocationProxy {
    public static final int LOCATION_MODE_0 = 0;
    public static final int LOCATION_MODE_1 = 1;
    public static final int LOCATION_MODE_2 = 2;

    private static final LocationProxy INSTANCE = new LocationProxy();

    public static LocationProxy getInstance() {
        return INSTANCE;
    }

    private ServiceProvider<IGaiaLocationService> serviceFetcher;

    public LocationProxy() {
        serviceFetcher = new ServiceProvider<>("virtual-loc", IGaiaLocationService.class, IGaiaLocationService.Stub::asInterface);
    }

    public IGaiaLocationService getService() {
        return serviceFetcher.get();
    }

    public int getCellCount(int userId, String pkg) {
        try {
            return getService().getCellCount(userId, pkg);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public int getCellCountForCaller() {
        // pkg is the value of MethodHook.getProcessName(), passed unchanged as the package key, so
        // a process whose name differs from its package name is looked up under the process name.
        int userId = MethodHook.getCallingUserId();
        String pkg = MethodHook.getProcessName();
        return getCellCount(userId, pkg);
    }

    /**
     * mode is not checked against the LOCATION_MODE_ constants, so any int reaches the service.
     */
    public void setLocationMode(int userId, String pkg, int mode) {
        try {
            getService().setLocationMode(userId, pkg, mode);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void addCell(int userId, String pkg, GCell cell) {
        try {
            getService().addCell(userId, pkg, cell);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void setCells(int userId, String pkg, List<GCell> cells) {
        try {
            getService().setCells(userId, pkg, cells);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void addCells(int userId, String pkg, List<GCell> cells) {
        try {
            getService().addCells(userId, pkg, cells);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public GCell getCell(int userId, String pkg) {
        try {
            return getService().getCell(userId, pkg);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public List<GCell> getCells(int userId, String pkg) {
        try {
            return getService().getCells(userId, pkg);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public List<GCell> getAllCells(int userId, String pkg) {
        try {
            return getService().getAllCells(userId, pkg);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    /**
     * Only the GCell objects are sent here and in updateCells and removeCells; no userId or
     * package goes with them.
     */
    public void updateCell(GCell cell) {
        try {
            getService().updateCell(cell);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void updateCells(List<GCell> cells) {
        try {
            getService().updateCells(cells);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void removeCells(List<GCell> cells) {
        try {
            getService().removeCells(cells);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public void setLocation(int userId, String pkg, LocationG location) {
        try {
            getService().setLocation(userId, pkg, location);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public LocationG getLocation(int userId, String pkg) {
        try {
            return getService().getLocation(userId, pkg);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    /**
     * Uses the same caller lookup as getCellCountForCaller and then a regular getLocation. Nothing
     * is cached, so each call makes a fresh remote call.
     */
    public LocationG getLocationForCaller() {
        int userId = MethodHook.getCallingUserId();
        String pkg = MethodHook.getProcessName();
        return getLocation(userId, pkg);
    }

    /**
     * setLastLocation and getLastLocation send no userId or package, unlike setLocation and
     * getLocation.
     */
    public void setLastLocation(LocationG location) {
        try {
            getService().setLastLocation(location);
        } catch (RemoteException e) {
            ClientContext.onRemoteException(e);
        }
    }

    public LocationG getLastLocation() {
        try {
            return getService().getLastLocation();
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

}
