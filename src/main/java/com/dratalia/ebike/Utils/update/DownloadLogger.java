/*
 * Process-wide debug log switch. Messages sent while it is disabled, which is the default, are
 * dropped rather than kept for later.
 */
package com.dratalia.ebike.Utils.update;

import android.util.Log;

/**
 * Log of the self-update download, printed only while enabled.
 */
class DownloadLogger {
	private static final DownloadLogger INSTANCE = new DownloadLogger();
	private boolean enabled;

	static DownloadLogger getInstance() {
		return INSTANCE;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void log(String message) {
		if (enabled) {
			Log.d("DownloadLogger", message);
		}
	}
}
