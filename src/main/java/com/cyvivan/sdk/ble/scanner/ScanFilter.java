/*
 * One service UUID criterion, null until set. build hands back the same object, so later setter
 * calls still change it.
 */
package com.cyvivan.sdk.ble.scanner;

import android.os.ParcelUuid;

public class ScanFilter {
    ParcelUuid serviceUuid;

    public static final class Builder {
        private final ScanFilter filter = new ScanFilter();

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            filter.serviceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return filter;
        }
    }
}
