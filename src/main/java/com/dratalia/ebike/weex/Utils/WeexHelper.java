/*
 * Process-wide holder for one Context. It is null until init, and each init call replaces it.
 */
package com.dratalia.ebike.weex.Utils;

import android.content.Context;

/**
 * Holds the application context for the Weex side of the app.
 */
public class WeexHelper {
	private static final WeexHelper INSTANCE = new WeexHelper();
	private Context context;

	public static WeexHelper getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
	}
}
