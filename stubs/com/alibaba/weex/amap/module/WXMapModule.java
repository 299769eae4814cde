/* Stand-in for the Weex amap plug-in's map module (registered by name; no map is drawn). */
package com.alibaba.weex.amap.module;

import com.taobao.weex.common.WXModule;

public class WXMapModule extends WXModule {
}
