/* Stand-in for the Weex SDK's base class of native modules. */
package com.taobao.weex.common;

public abstract class WXModule {
}
