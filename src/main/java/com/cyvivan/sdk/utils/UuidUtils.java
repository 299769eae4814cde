/*
 * Builds Bluetooth base UUIDs from 16-bit ids. For example, 22593 (0x5841) gives
 * 00005841-0000-1000-8000-00805f9b34fb, and bits above 16 are dropped.
 */
package com.cyvivan.sdk.utils;

import java.util.UUID;

public class UuidUtils {
    /**
     * The 16-bit id in the Bluetooth base UUID: 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    public static UUID toUuid(long productId) {
        return new UUID((productId & 0xFFFF) << 32 | 0x1000L, 0x800000805F9B34FBL);
    }
}
