/* Stand-in for the Weex SDK's WXSDKManager: main-thread posting and the configured image adapter. */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class WXSDKManager {
	private static final WXSDKManager instance = new WXSDKManager();
	InitConfig config;

	public static WXSDKManager getInstance() {
		return instance;
	}

	public void postOnUiThread(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
		return config == null ? null : config.getImgAdapter();
	}
}
