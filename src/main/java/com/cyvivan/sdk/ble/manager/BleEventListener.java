/*
 * Event sink of BleGattManager. Each method gets the device of the connection that raised the
 * event, and some also get its gatt.
 */
package com.cyvivan.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Receives the connection events of a BleGattManager.
 */
public interface BleEventListener {
    /**
     * errCode is the status that was not GATT_SUCCESS, and errMsg names the step, e.g. "GATT write
     * failed".
     */
    void onError(BluetoothDevice device, String errMsg, int errCode);

    /**
     * Gets the status even when the read failed, after onError has been called for that status.
     */
    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    void onDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    /**
     * Comes only for a supported device, after every initGatt command has run.
     */
    void onDeviceReady(BluetoothDevice device);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    void onSignalLost(BluetoothDevice device, boolean signLost);

    boolean shouldEnableNotifications(BluetoothDevice device);

    void onBatteryValueReceived(BluetoothDevice device, int battery);

    void onDeviceNotSupported(BluetoothDevice device);
}
