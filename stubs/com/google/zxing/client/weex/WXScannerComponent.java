/* Stand-in for the Weex scanner plug-in's component (registered by name; no camera). */
package com.google.zxing.client.weex;

import com.taobao.weex.ui.component.WXComponent;

public class WXScannerComponent extends WXComponent {
}
