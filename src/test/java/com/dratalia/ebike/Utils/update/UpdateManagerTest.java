/*
 * Tests the update flow that WXPageActivity starts. A published TMSelfUpdateUpdateInfo may lead to
 * a dialog. The dialog's positive button starts a DownloadManager download, and that download's
 * completion broadcast leads to an install intent for the saved APK. The test plays the host: host
 * installs a downloads package, registers DownloadsProvider and signs this app with OURS. complete
 * marks a request successful, points the provider at an APK path and broadcasts
 * ACTION_DOWNLOAD_COMPLETE. The steps run in the order launch, clickUpdate, then complete or
 * retry, with the main looper idled after each so queued work finishes before the asserts.
 */
package com.dratalia.ebike.Utils.update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dratalia.ebike.R;
import com.dratalia.ebike.weex.WXPageActivity;
import com.karumi.dexter.DexterActivity;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private static final String APK_URL = "http://localhost/ebike-2.apk";
	/**
	 * host installs a package under this name, and one test disables it to reach the settings
	 * path.
	 */
	private static final String DOWNLOADS = "com.android.providers.downloads";
	/**
	 * An APK that complete signs with this is installed; one signed otherwise is removed.
	 */
	private static final Signature OURS = new Signature("0a0b0c");
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();
	private ActivityController<WXPageActivity> launcher;

	/** The host's downloads provider, played here: every download's _data is this path. */
	public static class DownloadsProvider extends ContentProvider {
		/**
		 * Static, so complete can set it before the broadcast and the provider instance
		 * Robolectric created returns it.
		 */
		static String data;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are all ignored, so any download id resolves to the
			// same single row.
			MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
			cursor.addRow(new Object[]{data});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void host() {
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = DOWNLOADS;
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = DOWNLOADS;
		shadowOf(pm).installPackage(downloads);
		// Registered under the downloads authority, so content queries to that authority reach
		// this provider.
		Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
		// Writes the signature into the installed package info, so this app's own package reports
		// OURS.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
	}

	@After
	public void closeLauncher() {
		// Null when a test has already destroyed the launcher itself, so it is never destroyed
		// twice.
		if (launcher != null) {
			launcher.destroy();
		}
	}

	private static void idle() {
		// Runs every task queued on the main looper, so dialogs, broadcasts and posted callbacks
		// have happened before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TMSelfUpdateUpdateInfo release(int updateMethod) {
		// Only updateMethod varies between tests: 0 and 1 lead to a dialog, 2 to none.
		return new TMSelfUpdateUpdateInfo(0, updateMethod, 2, APK_URL);
	}

	/** Opens the launcher page with the storage permissions granted; gives the dialog it shows. */
	private AlertDialog launch(TMSelfUpdateUpdateInfo release) {
		TMSelfUpdateManager.getInstance().publishRelease(release);
		// Granting storage permissions up front skips the permission page, which
		// newerReleaseIsDownloadedAndInstalled goes through instead.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		launcher = Robolectric.buildActivity(WXPageActivity.class).setup();
		idle();
		// Null when no dialog was shown, which noDialogWithoutANewerReleaseOrForAnotherMethod
		// relies on.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private long clickUpdate(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Reads the id saved for the download the click started, or -1 when none was started, as
		// in disabledDownloadComponentOpensItsSettings.
		return DownloadUtils.getSavedDownloadId(app);
	}

	private void retry() {
		// Uses the release's url, so resumeOrStartDownload meets the saved download and decides
		// from its status whether to start another.
		UpdateManager.getInstance().resumeOrStartDownload(new DownloadInfo.Builder(launcher.get()).setUrl(APK_URL).build());
	}

	private DownloadManager downloads() {
		return SystemDownloader.getInstance().getDownloadManager(app);
	}

	private void setStatus(long id, int status) {
		// The outer shadow gives the request stored for id, and the inner one exposes its status.
		shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(status);
	}

	/** The download finishes as an APK of this package, version 2, with the given signature. */
	private String complete(long id, Signature signature) {
		setStatus(id, DownloadManager.STATUS_SUCCESSFUL);
		// The id is part of the path, so each download gets its own file name in the provider's
		// answer.
		DownloadsProvider.data = "/sdcard/Download/ebike-" + id + ".apk";
		PackageInfo apk = new PackageInfo();
		apk.packageName = app.getPackageName();
		apk.versionCode = 2;
		// Same package and versionCode 2 every time; only the signature separates the installed
		// case from the removed one.
		apk.signatures = new Signature[]{signature};
		shadowOf(pm).setPackageArchiveInfo(DownloadsProvider.data, apk);
		// The broadcast carries only the id, so the path in the install intent can only come from
		// the provider's _data.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		return DownloadsProvider.data;
	}

	@Test
	public void newerReleaseIsDownloadedAndInstalled() {
		TMSelfUpdateManager.getInstance().publishRelease(release(1));
		launcher = Robolectric.buildActivity(WXPageActivity.class).setup();
		// Without storage permission the page first starts another activity. That intent is run as
		// a DexterActivity once permissions are granted, and only then does the dialog appear.
		Intent ask = shadowOf(app).getNextStartedActivity();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildActivity(DexterActivity.class, ask).setup();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());

		long id = clickUpdate(dialog);
		// The request enqueued with DownloadManager is for the release's APK_URL.
		assertEquals(APK_URL, shadowOf(shadowOf(downloads()).getRequest(id)).getUri().toString());
		String path = complete(id, OURS);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + path), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noDialogWithoutANewerReleaseOrForAnotherMethod() {
		assertNull(launch(null));
		// launch stores a new launcher, so the first one is destroyed here and closeLauncher only
		// reaches the second.
		launcher.destroy();
		assertNull(launch(release(2)));
	}

	@Test
	public void apkSignedOtherwiseIsRemovedNotInstalled() {
		long id = clickUpdate(launch(release(0)));
		complete(id, new Signature("0d0e0f"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Nothing is installed, and the finished request is gone from DownloadManager as well.
		assertNull(shadowOf(downloads()).getRequest(id));
	}

	@Test
	public void savedDownloadDecidesOnASecondOne() {
		long id = clickUpdate(launch(release(0)));
		// While the saved download is pending, running or paused, retry keeps its id, so no second
		// download starts; a failed one gets a new id.
		for (int status : new int[]{DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED}) {
			setStatus(id, status);
			retry();
			assertEquals(id, DownloadUtils.getSavedDownloadId(app));
		}
		setStatus(id, DownloadManager.STATUS_FAILED);
		retry();
		long second = DownloadUtils.getSavedDownloadId(app);
		assertNotEquals(id, second);
		// A request removed from DownloadManager is handled like a failed one: retry saves yet
		// another id.
		downloads().remove(second);
		retry();
		assertNotEquals(second, DownloadUtils.getSavedDownloadId(app));
	}

	@Test
	public void disabledDownloadComponentOpensItsSettings() {
		// Marks the downloads package disabled by the user, with no flags.
		pm.setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		// The saved id is -1, so no download was started; a toast shows instead and the app
		// details page of the downloads package opens.
		assertEquals(-1, clickUpdate(launch(release(0))));
		assertEquals(app.getString(R.string.system_download_component_disable), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + DOWNLOADS, settings.getDataString());
	}

	@Test
	public void destroyUnregistersTheReceiverOnce() {
		long id = clickUpdate(launch(release(0)));
		// Exactly one ACTION_DOWNLOAD_COMPLETE receiver is registered after the click.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
		launcher.destroy();
		// Set to null because the launcher is already destroyed, so closeLauncher skips it.
		launcher = null;
		UpdateManager.getInstance().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
		complete(id, OURS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
