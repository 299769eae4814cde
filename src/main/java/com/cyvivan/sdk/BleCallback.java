/*
 * Names the listener type BleConnection's GATT manager reports to; it adds nothing to
 * BleEventListener.
 */
package com.cyvivan.sdk;

import com.cyvivan.sdk.ble.manager.BleEventListener;

public interface BleCallback extends BleEventListener {

}
