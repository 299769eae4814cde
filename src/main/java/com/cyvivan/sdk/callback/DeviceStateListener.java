/*
 * Receives each scan result, including devices that are not the target.
 */
package com.cyvivan.sdk.callback;

import com.cyvivan.sdk.ble.scanner.ScanResult;

public interface DeviceStateListener {
    void onResult(ScanResult result);
}
