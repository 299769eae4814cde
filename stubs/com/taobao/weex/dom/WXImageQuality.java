/* Stand-in for the Weex SDK's image quality type; the adapter reads none of its values. */
package com.taobao.weex.dom;

public enum WXImageQuality {
}
