package com.seltatra.gaia.server.device;

import android.os.IBinder;

import com.seltatra.gaia.remote.DeviceInfo;
import com.seltatra.gaia.server.IGaiaDeviceService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device identity shown to the guests of each virtual user; a user gets one the first
 * time it is asked for.
 */
public class DeviceService extends IGaiaDeviceService.Stub {

    private static final DeviceService INSTANCE = new DeviceService();

    private final Map<Integer, DeviceInfo> devices = new HashMap<>();

    private DeviceService() {
    }

    public static IBinder getService() {
        return INSTANCE;
    }

    @Override
    public synchronized DeviceInfo getDeviceInfo(int userId) {
        DeviceInfo info = devices.get(userId);
        if (info == null) {
            info = new DeviceInfo();
            devices.put(userId, info);
        }
        return info;
    }
}
