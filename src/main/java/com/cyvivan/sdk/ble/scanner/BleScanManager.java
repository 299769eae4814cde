/*
 * Runs BLE scans for SDK callers. startScan converts the SDK's filters and settings to platform
 * ones and wraps the caller's ScanCallback in a platform callback that wraps each result. It also
 * remembers the pair, so stopScan can find the platform callback again. One scan runs per SDK
 * callback, and both methods are synchronized on the single instance.
 */
package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans with the platform's BluetoothLeScanner.
 */
public final class BleScanManager {
    private static final BleScanManager instance = new BleScanManager();
    /**
     * Maps each SDK callback to the platform callback started for it. Keys compare with the
     * callback's equals, which is identity unless a subclass overrides it.
     */
    private final Map<ScanCallback, android.bluetooth.le.ScanCallback> scans = new HashMap<>();

    public static BleScanManager getInstance() {
        return instance;
    }

    /**
     * Needs Bluetooth on. A scan already running for this callback is replaced.
     */
    public synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // Stopping first keeps one platform scan per callback.
        stopScan(callback);
        List<android.bluetooth.le.ScanFilter> platformFilters = new ArrayList<>();
        for (ScanFilter filter : filters) {
            // Only the service UUID is carried over into each platform filter.
            platformFilters.add(new android.bluetooth.le.ScanFilter.Builder().setServiceUuid(filter.serviceUuid).build());
        }
        android.bluetooth.le.ScanCallback platformCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                callback.onScanResult(callbackType, new ScanResult(result));
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                List<ScanResult> wrapped = new ArrayList<>();
                results.forEach(result -> wrapped.add(new ScanResult(result)));
                callback.onBatchScanResults(wrapped);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        // Put first: a result delivered during startScan may already stop the scan.
        scans.put(callback, platformCallback);
        // Only legacy and scanMode are copied into the platform settings.
        scanner().startScan(platformFilters, new android.bluetooth.le.ScanSettings.Builder()
                .setLegacy(settings.legacy).setScanMode(settings.scanMode).build(), platformCallback);
    }

    /**
     * With Bluetooth off there is no scanner, and no scan left to stop.
     */
    public synchronized void stopScan(ScanCallback callback) {
        // The entry is removed even when no scanner exists, so a later stopScan for the same
        // callback finds nothing.
        android.bluetooth.le.ScanCallback platformCallback = scans.remove(callback);
        BluetoothLeScanner scanner = scanner();
        if (platformCallback != null && scanner != null) {
            scanner.stopScan(platformCallback);
        }
    }

    private static BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }
}
