/*
 * Status codes in BleResponse: zero means success, negatives mean failure.
 */
package com.cyvivan.sdk.ble.response;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERR_UNKNOWN = -1;
    public static final int ERR_TIMEOUT = -2;
}
