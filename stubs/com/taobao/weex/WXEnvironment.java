/* Stand-in for the Weex SDK's WXEnvironment: the application and the custom options pages read. */
package com.taobao.weex;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {
	static Application sApplication;
	private static final Map<String, String> options = new HashMap<>();

	public static Application getApplication() {
		return sApplication;
	}

	public static void addCustomOptions(String key, String value) {
		options.put(key, value);
	}

	public static Map<String, String> getCustomOptions() {
		return options;
	}
}
