/* Stand-in for the Tencent SDK's log switch. */
package com.tencent.tmassistantbase.util;

public class TMLog {
	static int logcatOutputLevel;

	public static void setLogcatOutputLevel(int level) {
		logcatOutputLevel = level;
	}
}
