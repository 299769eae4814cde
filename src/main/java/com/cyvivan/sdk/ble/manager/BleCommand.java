/*
 * Callback type that BleGattManager runs, in queue order, on the discovered gatt.
 */
package com.cyvivan.sdk.ble.manager;

import android.bluetooth.BluetoothGatt;

/**
 * A set-up step from GattCallback.initGatt. Steps run back to back: none may await a callback.
 */
public interface BleCommand {
    void run(BluetoothGatt gatt);
}
