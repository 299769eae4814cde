/*
 * Weex module type; everything comes from WXModule itself.
 */
package com.dratalia.ebike.weex.Module;

import com.taobao.weex.common.WXModule;

public class WXToastModule extends WXModule {
}
