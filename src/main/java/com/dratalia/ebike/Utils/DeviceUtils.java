/*
 * Reads the ANDROID_ID secure setting; Settings.Secure.getString gives null when the setting is
 * missing.
 */
package com.dratalia.ebike.Utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
	/** The device's ANDROID_ID, published to Weex pages as devId. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
