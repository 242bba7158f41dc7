/*
 * Assigns each package a stable virtual uid and persists the mapping to a file with a backup copy.
 * getVuid keys by the shared user id when one is set and by the package name otherwise, hands out
 * increasing numbers from nextVuid and saves after each new one. load restores the map and the
 * counter, trying the main file first and then the backup.
 */
package com.seltatra.gaia.server.am;

import android.os.Process;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.server.pm.PackageG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class UidAllocator {
    private static final String TAG = GaiaConstants.getClassTag(UidAllocator.class);

    private final HashMap<String, Integer> vuidByPackage;
    /**
     * Last vuid handed out; getVuid pre-increments it, so starting from
     * Process.FIRST_APPLICATION_UID (10000) the first new vuid is 10001.
     */
    private int nextVuid;

    public UidAllocator() {
        vuidByPackage = new HashMap<String, Integer>();
        nextVuid = Process.FIRST_APPLICATION_UID;
    }

    public void load() {
        // The map is cleared, but nextVuid keeps its value when neither file exists.
        vuidByPackage.clear();
        if (!loadFromFile(AppPathProvider.getVuidFile())) {
            loadFromFile(AppPathProvider.getVuidBackupFile());
        }
    }

    /**
     * Reads the counter and then the map, the order saveToFile writes them; any error, including a
     * bad cast or corrupt data, returns false so load can try the backup.
     */
    @SuppressWarnings("unchecked")
    private boolean loadFromFile(File file) {
        if (!file.exists()) {
            return false;
        }

        try (FileInputStream in = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(in)) {
            nextVuid = ois.readInt();
            HashMap<String, Integer> vuidByPackage = (HashMap<String, Integer>) ois.readObject();
            this.vuidByPackage.putAll(vuidByPackage);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void saveToFile() {
        File file = AppPathProvider.getVuidFile();
        File fileBackup = AppPathProvider.getVuidBackupFile();
        // The current file is copied to the backup before it is overwritten, so the backup holds
        // the previously saved state.
        if (file.exists()) {
            if (fileBackup.exists() && !fileBackup.delete()) {
                Logger.warn(TAG, "Warning: Unable to delete the expired file --\n " + fileBackup.getPath());
            }
            try {
                FileUtils.copyFile(file, fileBackup, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeInt(nextVuid);
            oos.writeObject(vuidByPackage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getVuid(PackageG pkg) {
        // Packages with the same shared user id share one key and therefore one vuid.
        String pkgName = pkg.mSharedUserId;
        if (pkgName == null) {
            pkgName = pkg.packageName;
        }

        synchronized (vuidByPackage) {
            Integer vuid = vuidByPackage.get(pkgName);
            if (null != vuid) {
                Logger.debug(TAG, "found vuid(%d) for pkg(%s)", vuid, pkgName);
                return vuid;
            }
            vuid = ++nextVuid;
            vuidByPackage.put(pkgName, vuid);
            Logger.debug(TAG, "generate vuid(%d) for pkg(%s)", vuid, pkgName);
            // Saved while the map lock is held, so each write includes every vuid handed out so
            // far.
            saveToFile();
            return vuid;
        }
    }
}
