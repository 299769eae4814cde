/* Stand-in for the Weex SDK's base class of native components. */
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
