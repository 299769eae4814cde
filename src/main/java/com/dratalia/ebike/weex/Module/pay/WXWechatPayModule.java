/*
 * Weex module type; all its behavior is inherited from WXModule.
 */
package com.dratalia.ebike.weex.Module.pay;

import com.taobao.weex.common.WXModule;

public class WXWechatPayModule extends WXModule {
}
