/*
 * Scan options read by BleScanManager, preset to legacy advertisements only and low-power mode.
 * build returns the Builder's one instance, so later setters still change it.
 */
package com.cyvivan.sdk.ble.scanner;

public class ScanSettings {
    /**
     * True makes the platform report only legacy advertisements.
     */
    boolean legacy = true;
    /**
     * Passed unchanged to the platform's setScanMode.
     */
    int scanMode = android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER;
    /**
     * Kept for callers; the platform scanner has no such setting.
     */
    boolean useHardwareBatchingIfSupported = true;

    public static final class Builder {
        private final ScanSettings settings = new ScanSettings();

        public Builder setLegacy(boolean legacy) {
            settings.legacy = legacy;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            settings.scanMode = scanMode;
            return this;
        }

        public Builder setUseHardwareBatchingIfSupported(boolean use) {
            settings.useHardwareBatchingIfSupported = use;
            return this;
        }

        public ScanSettings build() {
            return settings;
        }
    }
}
