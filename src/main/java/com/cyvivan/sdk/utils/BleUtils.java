/*
 * Formats MAC address text and extracts a MAC address from raw advertisement bytes.
 */
package com.cyvivan.sdk.utils;

public class BleUtils {
    /**
     * 12 hex digits -> AA:BB:CC:DD:EE:FF (upper case); any other text is returned as it is.
     */
    public static String formatMacAddress(String text) {
        // text must not be null. For example, "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
        if (!text.matches("[0-9A-Fa-f]{12}")) {
            return text;
        }
        // The lookahead skips the last pair, so no trailing colon is added.
        return text.toUpperCase().replaceAll("(..)(?!$)", "$1:");
    }

    /**
     * Walks the AD structures (length, type, data) of an advertisement. In the first manufacturer
     * data (type 0xFF) the 6 bytes after the 2-byte company id are the MAC, returned as 12
     * upper-case hex digits; null when absent. The name is unused.
     */
    public static String parseMacAddress(byte[] advertisement, String name) {
        byte[] a = advertisement;
        // A zero length byte ends the walk. Each step jumps length+1 bytes, so a 020106 structure
        // at 0 moves the walk to 3.
        for (int i = 0; i + 1 < a.length && a[i] != 0; i += (a[i] & 0xFF) + 1) {
            // A length of 9 covers the type, the 2-byte company id and 6 MAC bytes, and i+9 must
            // lie inside the array.
            if ((a[i + 1] & 0xFF) == 0xFF && (a[i] & 0xFF) >= 9 && i + 9 < a.length) {
                StringBuilder mac = new StringBuilder();
                for (int j = i + 4; j < i + 10; j++) {
                    // %02X prints a byte as its unsigned value, so -10 becomes F6.
                    mac.append(String.format("%02X", a[j]));
                }
                return mac.toString();
            }
        }
        return null;
    }
}
