package com.seltatra.gaia.client.hook.proxies.wifiscanner;

import android.net.wifi.IWifiScanner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.seltatra.gaia.naked.victims.android.net.wifi.WifiScannerN;

import java.util.ArrayList;

/**
 * Local wifi scanner binder, registered in place of the system service by WifiScannerInstaller.
 */
public class WifiScannerStub extends IWifiScanner.Stub {

    @Override
    public Messenger getMessenger() {
        // Messages go to a plain main-looper Handler with no handler logic, so they are dropped.
        return new Messenger(mainHandler);
    }

    private final Handler mainHandler;

    public WifiScannerStub() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Bundle getAvailableChannels(int band) {
        // Every band reports an empty channel list.
        Bundle channels = new Bundle();
        channels.putIntegerArrayList(
                WifiScannerN.G.GET_AVAILABLE_CHANNELS_EXTRA.get(),
                new ArrayList<Integer>(0));
        return channels;
    }
}
