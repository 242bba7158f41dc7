/*
 * Holds in memory what each guest is shown about location: for each user and package a mode, a
 * list of cells and a location. It also holds one list of cells shared by all guests and one last
 * location for everyone. Any getter or setter creates a guest's entry on first use, so the
 * per-guest cell methods always have a list to work on. Every public method is synchronized on the
 * single instance.
 */
package com.seltatra.gaia.server.location;

import android.os.IBinder;

import com.seltatra.gaia.remote.location.GCell;
import com.seltatra.gaia.remote.location.LocationG;
import com.seltatra.gaia.server.IGaiaLocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cells and the location each guest (user and package) is shown, the cells shared by
 * all of them, and the last location set.
 */
public class GaiaLocationService extends IGaiaLocationService.Stub {

    private static final GaiaLocationService INSTANCE = new GaiaLocationService();

    public static GaiaLocationService get() {
        return INSTANCE;
    }

    public static IBinder getService() {
        return INSTANCE;
    }

    /**
     * What one guest is shown.
     */
    private static final class Entry {
        int mode;
        final List<GCell> cells = new ArrayList<>();
        LocationG location;
    }

    /**
     * Entries are created on demand and are never removed.
     */
    private final Map<String, Entry> entries = new HashMap<>();
    private final List<GCell> sharedCells = new ArrayList<>();
    private LocationG lastLocation;

    private GaiaLocationService() {
    }

    private Entry getEntry(int userId, String pkg) {
        // Builds the key from the user, a '/' and the package, so user 0 and package "pkg" give
        // "0/pkg".
        String key = userId + "/" + pkg;
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        return entry;
    }

    @Override
    public synchronized int getCellCount(int userId, String pkg) {
        return getEntry(userId, pkg).cells.size();
    }

    @Override
    public synchronized void setLocationMode(int userId, String pkg, int mode) {
        getEntry(userId, pkg).mode = mode;
    }

    @Override
    public synchronized void addCell(int userId, String pkg, GCell cell) {
        getEntry(userId, pkg).cells.add(cell);
    }

    @Override
    public synchronized void setCells(int userId, String pkg, List<GCell> cells) {
        Entry entry = getEntry(userId, pkg);
        entry.cells.clear();
        if (cells != null) {
            entry.cells.addAll(cells);
        }
    }

    @Override
    public synchronized void addCells(int userId, String pkg, List<GCell> cells) {
        if (cells != null) {
            getEntry(userId, pkg).cells.addAll(cells);
        }
    }

    /**
     * The guest's first cell, or null when it has none.
     */
    @Override
    public synchronized GCell getCell(int userId, String pkg) {
        List<GCell> cells = getEntry(userId, pkg).cells;
        return cells.isEmpty() ? null : cells.get(0);
    }

    @Override
    public synchronized List<GCell> getCells(int userId, String pkg) {
        // Returns a copy, so changes the caller makes do not reach the stored list.
        return new ArrayList<>(getEntry(userId, pkg).cells);
    }

    /**
     * The guest's own cells followed by the shared ones.
     */
    @Override
    public synchronized List<GCell> getAllCells(int userId, String pkg) {
        // The guest's own cells come first and the shared ones follow; for example 2 own cells and
        // 3 shared cells give 5, with the own ones first.
        List<GCell> cells = new ArrayList<>(getEntry(userId, pkg).cells);
        cells.addAll(sharedCells);
        return cells;
    }

    /**
     * A shared cell equal to the one given is replaced by it; otherwise it is added.
     */
    @Override
    public synchronized void updateCell(GCell cell) {
        // indexOf uses GCell.equals, and only the first equal shared cell is replaced.
        int index = sharedCells.indexOf(cell);
        if (index >= 0) {
            sharedCells.set(index, cell);
        } else {
            sharedCells.add(cell);
        }
    }

    @Override
    public synchronized void updateCells(List<GCell> cells) {
        if (cells != null) {
            for (GCell cell : cells) {
                // Each cell goes through updateCell; the lock is already held, and Java monitors
                // are reentrant.
                updateCell(cell);
            }
        }
    }

    @Override
    public synchronized void removeCells(List<GCell> cells) {
        if (cells != null) {
            // removeAll drops every shared cell that equals any of the given ones, duplicates
            // included.
            sharedCells.removeAll(cells);
        }
    }

    @Override
    public synchronized void setLocation(int userId, String pkg, LocationG location) {
        getEntry(userId, pkg).location = location;
    }

    @Override
    public synchronized LocationG getLocation(int userId, String pkg) {
        return getEntry(userId, pkg).location;
    }

    @Override
    public synchronized void setLastLocation(LocationG location) {
        // Not tied to any user or package, so whichever guest calls last sets it for all.
        lastLocation = location;
    }

    @Override
    public synchronized LocationG getLastLocation() {
        return lastLocation;
    }
}
