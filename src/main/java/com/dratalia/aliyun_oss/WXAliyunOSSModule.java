/*
 * Weex module type; everything it does comes from WXModule itself.
 */
package com.dratalia.aliyun_oss;

import com.taobao.weex.common.WXModule;

public class WXAliyunOSSModule extends WXModule {
}
