/*
 * Read-only view of a platform scan result that exposes its device and record; only classes in
 * this package can create one.
 */
package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

public class ScanResult {
    private final android.bluetooth.le.ScanResult result;

    ScanResult(android.bluetooth.le.ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    /** getBytes() gives the raw advertisement. */
    public ScanRecord getScanRecord() {
        return result.getScanRecord();
    }
}
