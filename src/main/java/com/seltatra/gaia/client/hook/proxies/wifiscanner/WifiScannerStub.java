package com.seltatra.gaia.client.hook.proxies.wifiscanner;

import android.net.wifi.IScanDataListener;
import android.net.wifi.IWifiScanner;
import android.net.wifi.IWifiScannerListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiScanner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.WorkSource;

import com.seltatra.gaia.naked.victims.android.net.wifi.WifiScannerN;

import java.util.ArrayList;
import java.util.List;

public class WifiScannerStub extends IWifiScanner.Stub {

    /**
     * Each call wraps the same main-looper handler in a new Messenger; the handler is a plain
     * Handler with no handleMessage override, so messages sent to it do nothing.
     */
    public Messenger getMessenger() {
        return new Messenger(mainHandler);
    }

    private final Handler mainHandler;

    public WifiScannerStub() {
        // The handler is bound to the main looper whichever thread constructs the stub.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Bundle getAvailableChannels(int band, String packageName, String featureId, Bundle extras) {
        Bundle channels = new Bundle();
        // The key is read from WifiScannerN at run time; the value is an empty list, so callers
        // asking for any band get no channels.
        channels.putIntegerArrayList(
                WifiScannerN.G.GET_AVAILABLE_CHANNELS_EXTRA.get(),
                new ArrayList<Integer>(0));
        return channels;
    }

    // No scan is ever run: listeners are never called back and there are no results.

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public boolean setScanningEnabled(boolean enable, int tid, String packageName) {
        // Enabling or disabling scanning reports failure whatever the arguments.
        return false;
    }

    @Override
    public void registerScanListener(IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void unregisterScanListener(IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void startBackgroundScan(IWifiScannerListener listener, WifiScanner.ScanSettings settings,
                                    WorkSource workSource, String packageName, String featureId) {
    }

    @Override
    public void stopBackgroundScan(IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public boolean getScanResults(String packageName, String featureId) {
        return false;
    }

    @Override
    public void startScan(IWifiScannerListener listener, WifiScanner.ScanSettings settings,
                          WorkSource workSource, String packageName, String featureId) {
    }

    @Override
    public void stopScan(IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public List<ScanResult> getSingleScanResults(String packageName, String featureId) {
        // A fresh empty list is returned on each call, so a caller that changes it does not affect
        // later calls.
        return new ArrayList<ScanResult>(0);
    }

    @Override
    public void getCachedScanData(String packageName, String featureId, IScanDataListener listener) {
    }

    @Override
    public void startPnoScan(IWifiScannerListener listener, WifiScanner.ScanSettings settings,
                             WifiScanner.PnoSettings pnoSettings, String packageName, String featureId) {
    }

    @Override
    public void stopPnoScan(IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void enableVerboseLogging(boolean enabled) {
    }
}
