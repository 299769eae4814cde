/*
 * Receives a command's outcome as a BleResponse, failures included.
 */
package com.cyvivan.sdk.callback;

import com.cyvivan.sdk.ble.response.BleResponse;

public interface ResponseCallback {
    void onResponse(BleResponse response);
}
