/* Stand-in for the Weex amap plug-in's WXMapPolygonComponent (registered by name; no map is drawn). */
package com.alibaba.weex.amap.component;

import com.taobao.weex.ui.component.WXComponent;

public class WXMapPolygonComponent extends WXComponent {
}
