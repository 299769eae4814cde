/*
 * Weex module type adding no members to WXModule.
 */
package com.dratalia.ebike.weex.Module.share;

import com.taobao.weex.common.WXModule;

public class WxShareSdkModule extends WXModule {
}
