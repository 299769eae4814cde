/*
 * Assembles byte frames. For example, a 4-byte header, type 0x28 and payload {0x05} give 7 bytes
 * ending 28 01 05.
 */
package com.cyvivan.sdk.utils;

import java.util.Arrays;

/**
 * Builds command frames: header, type, payload length (one byte), payload.
 */
public class PacketBuilder {
    private final byte[] header;

    public PacketBuilder(byte[] header) {
        this.header = header;
    }

    public byte[] build(byte type, byte[] payload) {
        byte[] packet = Arrays.copyOf(header, header.length + 2 + payload.length);
        packet[header.length] = type;
        // Payloads over 255 bytes wrap here: a length of 256 is written as 0.
        packet[header.length + 1] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, header.length + 2, payload.length);
        return packet;
    }
}
