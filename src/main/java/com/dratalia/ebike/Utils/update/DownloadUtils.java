/*
 * Helpers for the self-update download. They keep one download id in private SharedPreferences and
 * check whether the system Downloads provider package is enabled. They also open that package's
 * settings page, and check and launch installation of a downloaded APK.
 */
package com.dratalia.ebike.Utils.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * Saved download id, the state of the system download component, and the APK install checks.
 */
class DownloadUtils {
	private static final String PREFS = "update_download";
	private static final String KEY_DOWNLOAD_ID = "download_id";
	/**
	 * Package of the system provider behind DownloadManager.
	 */
	private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

	static void saveDownloadId(Context context, long id) {
		// apply writes to disk asynchronously, but a read right after it already sees the new
		// value in memory.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_DOWNLOAD_ID, id).apply();
	}

	/** -1 when no download was saved. */
	static long getSavedDownloadId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1);
	}

	/**
	 * Only the three disabled states count as off; COMPONENT_ENABLED_STATE_DEFAULT and ENABLED
	 * both count as on.
	 */
	static boolean isDownloadManagerEnabled(Context context) {
		try {
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			// Thrown when the package is not installed, which counts as disabled.
			return false;
		}
	}

	static void openDownloadManagerSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS_PACKAGE));
		// Needed when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The file is an APK archive newer than the installed version. */
	static boolean canInstall(Context context, String filePath) {
		if (filePath == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		// Null when the file cannot be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, 0);
		try {
			// The comparison is strict, so an archive with the installed versionCode, say 12
			// against 12, is rejected.
			return archive != null
				&& archive.versionCode > pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void installApk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
