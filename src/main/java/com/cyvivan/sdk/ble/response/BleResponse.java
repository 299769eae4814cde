/*
 * Result handed to a ResponseCallback: a status from ErrorCode and optional reply bytes.
 */
package com.cyvivan.sdk.ble.response;

/**
 * An ErrorCode and, on success, the lock's reply.
 */
public class BleResponse {
    private final int code;
    /**
     * Stays null when the response is built from a code alone.
     */
    private byte[] data;

    public BleResponse(int code) {
        this.code = code;
    }

    public BleResponse(byte[] data) {
        this(ErrorCode.SUCCESS);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
