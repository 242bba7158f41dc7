package com.seltatra.gaia.client.proxy2;

import android.os.RemoteException;

import com.seltatra.gaia.server.IGaiaSettingService;

/**
 * The notification settings the settings screen changes, kept by the supervisor's "setting_mgr"
 * service: notify method 0 = all, 1 = number only, 2 = none; hide from recent 1 = on, 0 = off. On
 * RemoteException the stack trace is printed, a getter returns 0 and a setter does nothing.
 */
public class NotifySettings {

    private static final NotifySettings INSTANCE = new NotifySettings();

    public static NotifySettings getInstance() {
        return INSTANCE;
    }

    private final ServiceProvider<IGaiaSettingService> serviceFetcher;

    private NotifySettings() {
        serviceFetcher = new ServiceProvider<>("setting_mgr", IGaiaSettingService.class, IGaiaSettingService.Stub::asInterface);
    }

    public IGaiaSettingService getService() {
        return serviceFetcher.get();
    }

    public int getNotifyMethod() {
        try {
            return getService().getNotifyMethod();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setNotifyMethod(int method) {
        try {
            getService().setNotifyMethod(method);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getHideFromRecent() {
        try {
            return getService().getHideFromRecent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setHideFromRecent(int hide) {
        try {
            getService().setHideFromRecent(hide);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
