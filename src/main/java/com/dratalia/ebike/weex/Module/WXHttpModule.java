/*
 * Weex module type declaring no members of its own.
 */
package com.dratalia.ebike.weex.Module;

import com.taobao.weex.common.WXModule;

public class WXHttpModule extends WXModule {
}
