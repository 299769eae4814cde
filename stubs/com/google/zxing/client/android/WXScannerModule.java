/* Stand-in for the Weex scanner plug-in's module (registered by name; no camera). */
package com.google.zxing.client.android;

import com.taobao.weex.common.WXModule;

public class WXScannerModule extends WXModule {
}
