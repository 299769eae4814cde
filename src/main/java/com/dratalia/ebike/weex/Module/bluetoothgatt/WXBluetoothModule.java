/*
 * Weex module type with nothing declared beyond WXModule.
 */
package com.dratalia.ebike.weex.Module.bluetoothgatt;

import com.taobao.weex.common.WXModule;

public class WXBluetoothModule extends WXModule {
}
