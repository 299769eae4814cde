/*
 * Log setup with no side effects: init keeps no state and only resolves the folder name.
 */
package com.cyvivan.sdk.log;

import android.content.Context;

public class LogUtils {
    /**
     * Nothing is written yet, so tag and prefix go unused. Returns the log folder: dir, or "".
     */
    public static String init(Context context, String dir, String tag, String prefix) {
        return dir == null ? "" : dir;
    }
}
