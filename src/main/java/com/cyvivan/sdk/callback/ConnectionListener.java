/*
 * App-facing connection events. In the tests a found lock reports onConnect, then onDeviceReady,
 * and disconnect ends with onDisConnect.
 */
package com.cyvivan.sdk.callback;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener {
    void onError(BluetoothDevice device, String errMsg, int errCode);

    void onReadRemoteRssi(int rssi);

    void onConnect(BluetoothDevice device);

    void onDisConnect(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);
}
