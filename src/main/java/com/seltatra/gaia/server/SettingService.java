package com.seltatra.gaia.server;

import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The supervisor's "setting_mgr" service. Both settings start at 0 and are kept in the file
 * "settings" of the engine's system directory, rewritten on every change.
 */
public class SettingService extends IGaiaSettingService.Stub {

    private static final String TAG = GaiaConstants.getClassTag(SettingService.class);

    private static SettingService sInstance;

    private int notifyMethod;
    private int hideFromRecent;

    private SettingService() {
    }

    /**
     * Creates the service and loads the saved settings. AppPathProvider must be initialized.
     */
    public static void init() {
        SettingService service = new SettingService();
        service.load();
        sInstance = service;
    }

    public static IBinder getService() {
        return sInstance;
    }

    @Override
    public synchronized int getNotifyMethod() {
        return notifyMethod;
    }

    @Override
    public synchronized void setNotifyMethod(int method) {
        notifyMethod = method;
        save();
    }

    @Override
    public synchronized int getHideFromRecent() {
        return hideFromRecent;
    }

    @Override
    public synchronized void setHideFromRecent(int hide) {
        hideFromRecent = hide;
        save();
    }

    private static File getFile() {
        return new File(AppPathProvider.getSystemDir(), "settings");
    }

    /**
     * A missing or unreadable file leaves both settings at 0.
     */
    private void load() {
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            notifyMethod = in.readInt();
            hideFromRecent = in.readInt();
        } catch (IOException e) {
            Logger.warn(TAG, "load settings failed", e);
        }
    }

    private void save() {
        // The system directory is created by AppPathProvider.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile()))) {
            out.writeInt(notifyMethod);
            out.writeInt(hideFromRecent);
        } catch (IOException e) {
            Logger.warn(TAG, "save settings failed", e);
        }
    }
}
