/* Stand-in for the LeanCloud SDK's AVOSCloud (a server, not reached here): keeps the app's keys and debug flag. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	static Context applicationContext;
	static String applicationId;
	static boolean debugLogEnabled;

	public static void initialize(Context context, String appId, String appKey) {
		applicationContext = context.getApplicationContext();
		// The appKey argument is dropped here, though the LeanCloud SDK keeps it for its requests.
		applicationId = appId;
	}

	public static void setDebugLogEnabled(boolean enabled) {
		debugLogEnabled = enabled;
	}
}
