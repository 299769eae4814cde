/*
 * Runs the app's self-update flow through one shared instance. init saves an Activity and
 * registers updateListener with the Tencent self-update SDK, and checkUpdate asks that SDK for
 * update info. When suitable info arrives, Dexter checks storage permissions and then a dialog is
 * shown. Its only button builds a DownloadInfo and calls resumeOrStartDownload. That method reuses
 * a saved DownloadManager id where it can; otherwise it starts a new download whose completion
 * receiver installs the APK if it matches this app's package and signatures. destroy releases the
 * SDK and the receiver and drops the Activity.
 */
package com.dratalia.ebike.Utils.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.dratalia.ebike.R;

import java.util.Arrays;
import java.util.List;

public class UpdateManager {

	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static UpdateManager instance;

	/**
	 * Holds the receiver waiting for the latest download; null when no download is being watched.
	 */
	private BroadcastReceiver downloadReceiver;
	/**
	 * Set by init and cleared by destroy. It must be an Activity, because it is cast for Dexter
	 * and for the isFinishing check.
	 */
	private Context context;
	/**
	 * Passed to the SDK in init. Its callbacks read the context field, so they do nothing after
	 * destroy.
	 */
	private ITMSelfUpdateListener updateListener = new ITMSelfUpdateListener() {
		@Override
		public void onUpdateInfoReceived(final TMSelfUpdateUpdateInfo updateInfo) {
			// Ignored until init has supplied a context.
			if (updateInfo == null || context == null) {
				return;
			}
			// Status 1 ends here with no dialog; any other status goes on to the update method
			// check.
			if (updateInfo.getStatus() == 1) {
				return;
			}

			// Only update methods 0 and 1 lead anywhere; any other value falls through the switch
			// without any action.
			switch (updateInfo.getUpdateMethod()) {
				case 0:
				case 1:
					// Dexter needs an Activity, so if init was given a non-Activity context this
					// cast throws ClassCastException.
					Dexter.withActivity((Activity) context)
						.withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.withListener(new MultiplePermissionsListener() {
							@Override
							public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
								Toast.makeText(context, R.string.need_storage_permission, Toast.LENGTH_SHORT).show();
							}
							 @Override
							 public void onPermissionsChecked(MultiplePermissionsReport report) {
								 // The report is not inspected, so the dialog follows the
								 // permission check whatever was granted.
								 showUpdateDialog(updateInfo);
							 }

						}).check();
					break;
			}
		}

		@Override
		public void onDownloadAppStateChanged(int state, int retcode, String info) {
		}

		@Override
		public void onDownloadAppProgressChanged(long recvLen, long totalLen) {
		}
	};

	private UpdateManager() {
	}

	/**
	 * Synchronized so that concurrent first calls share a single instance.
	 */
	public static synchronized UpdateManager getInstance() {

		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * 弹出更新对话框
	 *
	 * @param updateInfo update information
	 */
	private void showUpdateDialog(final TMSelfUpdateUpdateInfo updateInfo) {
		// Nothing is shown when versioncode is 1 or less, or when no context is set, as before
		// init or after destroy.
		if (updateInfo == null || updateInfo.versioncode <= 1 || context == null) {
			return;
		}
		// A finishing activity cannot host a dialog, so the update is skipped.
		if (((Activity) context).isFinishing()) {
			return;
		}
		// Posting to the main looper builds the dialog on the UI thread, whatever thread delivered
		// the update info.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("发现新版本")
					.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							DownloadInfo information = new DownloadInfo.Builder(context)
								.setTitle("新版本下载")
								.setUrl(updateInfo.getUpdateDownloadUrl())
								.setVisibleInDownloadsUi(true)
								.build();
							// Logging is turned off before the download decision is made; the
							// fluent setter returns this same singleton.
							UpdateManager.getInstance().setLogEnabled(false).resumeOrStartDownload(information);

						}

					});
				// There is no negative button and the dialog cannot be cancelled, so the positive
				// button is the only way to close it.
				dialog.setCancelable(false);
				dialog.create().show();
			}
		});
	}

	/**
	 * 前提是代表正在下载或者已下载
	 *
	 * @param information download information
	 * @param downloadId  download id
	 * @return true or false
	 */
	private boolean installIfDownloaded(DownloadInfo information, long downloadId) {
		// Gets the file URI for the id; DownloadManager returns null unless that download
		// completed successfully, and then the method returns false.
		SystemDownloader systemDownloader = SystemDownloader.getInstance();
		Uri uri = systemDownloader.getUriForId(information.getContext(), downloadId);
		if (uri != null) {
			// Resolves the path with the init context field rather than the context carried by
			// information.
			String filePath = UriUtils.getPath(context, uri);

			if (DownloadUtils.canInstall(information.getContext(), filePath)
				&& isSignedAsThisApp(information.getContext(), filePath)) {
				//local download, where start install ui
				DownloadLogger.getInstance().log("start install UI");
				// Starts the install UI and returns true only when the file is installable and
				// signed like this app.
				DownloadUtils.installApk(information.getContext(), filePath);
				return true;
			} else {
				//local delete
				systemDownloader.getDownloadManager(information.getContext()).remove(downloadId);
			}
		}
		return false;
	}

	/**
	 * 校验下载的apk包名与签名是否与当前应用一致
	 *
	 * @param ctx      context
	 * @param filePath apk path
	 * @return true or false
	 */
	private boolean isSignedAsThisApp(Context ctx, String filePath) {
		// The package name must match first. Example: an archive whose packageName differs from
		// ctx.getPackageName() returns false before any signatures are compared.
		if (ctx == null || filePath == null) {
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
			|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures, each equal in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 开始下载
	 *
	 * @param information download information
	 */
	private void startDownload(DownloadInfo information) {
		SystemDownloader systemDownloader = SystemDownloader.getInstance();
		// SystemDownloader enqueues the request and saves its id, so a later resumeOrStartDownload
		// can find this download.
		long id = systemDownloader.startDownload(information);
		DownloadLogger.getInstance().log("apk download start, downloadId is " + id);
		// Watching this specific id is what triggers installation when the download completes.
		registerDownloadReceiver(information, id);
	}

	/**
	 * 注册一个下载完成的广播
	 *
	 * @param information download information
	 * @param downloadId  download id
	 */
	private void registerDownloadReceiver(final DownloadInfo information, final long downloadId) {
		// Without a context no receiver is registered, so a completed download is not installed
		// automatically.
		if (information == null || context == null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Unregisters the previous receiver first, so at most one receiver is registered at a
		// time.
		if (downloadReceiver != null) {
			context.unregisterReceiver(downloadReceiver);
		}
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is used when the extra is missing. Completion broadcasts for other ids are
				// ignored, and the receiver stays registered.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id ==downloadId) {
					// Unregisters through the context passed to onReceive before clearing the
					// field and attempting the install.
					context.unregisterReceiver(this);
					downloadReceiver = null;
					installIfDownloaded(information, downloadId);
				}
			}
		};
		// Registered on the init context. The field keeps only the latest receiver: an earlier one
		// is unregistered first, and each unregisters itself once its download completes.
		context.registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * 设置是否打印log
	 *
	 * @param enable log enable
	 * @return current instance
	 */
	public UpdateManager setLogEnabled(boolean enable) {
		// Returns this so calls can be chained, as in the dialog's click handler.
		DownloadLogger.getInstance().setEnabled(enable);
		return this;
	}

	/**
	 * 初始化腾讯自更新sdk
	 *
	 * @param context context
	 */
	public void init(Context context) {
		// A null context is ignored, and any earlier context and SDK setup stay in place.
		if (context == null) {
			return;
		}
		this.context = context;
		Bundle bundle = new Bundle();
		// The SDK receives the application context; the Activity itself is kept only in the field.
		TMSelfUpdateManager.getInstance().init(context.getApplicationContext(), "YOUR_SELFUPDATE_CHANNEL_ID", updateListener, null,bundle);
		TMSelfUpdateManager.getInstance().switchLog(false);
		//设置腾讯自更新内部的输出等级
		TMLog.setLogcatOutputLevel(1000);
	}

	/**
	 * 继续下载或者开始下载
	 *
	 * @param information download information
	 */
	public void resumeOrStartDownload(DownloadInfo information) {
		// When the system downloader is disabled, the user is sent to its settings and nothing is
		// downloaded.
		if (!DownloadUtils.isDownloadManagerEnabled(information.getContext())) {
			Toast.makeText(information.getContext(), R.string.system_download_component_disable, Toast.LENGTH_SHORT).show();
			DownloadUtils.openDownloadManagerSettings(information.getContext());
			return;
		}
		long localDownloadId = DownloadUtils.getSavedDownloadId(information.getContext());
		int status;
		DownloadLogger.getInstance().log("local download id is " + localDownloadId);
		// A saved id of -1 skips the status check and goes straight to a new download.
		if (localDownloadId != -1) {
			status = SystemDownloader.getInstance().getStatus(information.getContext(), localDownloadId);
			// Paused, pending, running and any unlisted status return without starting anything.
			// Successful returns only if installation started; otherwise, like failed and -1, it
			// breaks out to start a new download.
			switch (status) {
				case DownloadManager.STATUS_PAUSED: {
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = STATUS_PAUSED");
					return;
				}
				case DownloadManager.STATUS_PENDING: {
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = STATUS_PENDING");
					return;
				}
				case DownloadManager.STATUS_RUNNING: {
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = STATUS_RUNNING");
					return;
				}
				case DownloadManager.STATUS_SUCCESSFUL: {
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = STATUS_SUCCESSFUL");
					if (installIfDownloaded(information, localDownloadId)) {
						return;
					}
					break;
				}
				case DownloadManager.STATUS_FAILED: {
					DownloadLogger.getInstance().log("download failed " + localDownloadId);
					break;
				}
				case -1: {
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = STATUS_UN_FIND");
					break;
				}
				default:
					DownloadLogger.getInstance().log("downloadId=" + localDownloadId + " ,status = " + status);
					return;
			}
		}
		//没有可安装的已下载文件或下载记录不存在时开始下载
		startDownload(information);
	}

	/**
	 * Results arrive through updateListener, which ignores them while no context is set.
	 */
	public void checkUpdate() {
		TMSelfUpdateManager.getInstance().checkSelfUpdate();
	}

	/**
	 * Releases the SDK and unregisters the receiver. The field is cleared so a repeated call does
	 * not unregister twice, and the init activity is dropped.
	 */
	public void destroy() {
		// Shuts down the SDK first; the receiver and context are released afterwards.
		TMSelfUpdateManager.getInstance().destroy();
		if (downloadReceiver != null && context != null) {
			context.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		context = null;
	}
}
