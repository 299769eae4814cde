package com.dratalia.ebike.Utils.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * Wrapper over the system DownloadManager with one lazily created instance.
 */
class SystemDownloader {

	private static SystemDownloader instance;
	private DownloadManager downloadManager;

	private SystemDownloader() {
	}

	static SystemDownloader getInstance(){
		if(instance == null) {
			instance = new SystemDownloader();
		}
		return instance;
	}

	/**
	 * 使用系统下载器下载
	 *
	 * @param information download information
	 * @return download id
	 */
	long startDownload(DownloadInfo information) {
		// Every download is saved under the same file name in public Downloads, whatever the url.
		// A second download of the same name may therefore be renamed by the system.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(information.getUrl()));
		request.setAllowedNetworkTypes(information.getAllowedNetworkTypes());
		request.setAllowedOverRoaming(information.isAllowedOverRoaming());

		// MediaScanner 是一个扫描多媒体文件的服务
		if (information.isScanByMediaScanner()) {
			request.allowScanningByMediaScanner();
		}
		// The notification stays visible during the download and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// make this download visible to the user in the system downloads UI
		request.setVisibleInDownloadsUi(information.isVisibleInDownloadsUi());
		// save to public downloads directory
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "qiyuango-release.apk");
		request.setTitle(information.getTitle());
		request.setDescription(information.getDescription());
		long id = getDownloadManager(information.getContext()).enqueue(request);
		// The id is persisted so that, after a restart, resumeOrStartDownload can find this
		// download instead of starting another.
		DownloadUtils.saveDownloadId(information.getContext(), id);
		return id;
	}

	public DownloadManager getDownloadManager(Context context){
		if(downloadManager == null) {
			// The application context is used so the cached manager does not hold an activity.
			downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}

	/**
	 * 获取下载后保存文件的uri
	 * @param context context
	 * @param downloadId download id
	 * @return file uri
	 */
	public Uri getUriForId(Context context, long downloadId) {
		return getDownloadManager(context).getUriForDownloadedFile(downloadId);
	}

	/**
	 * 获取下载的状态
	 * @param context context
	 * @param downloadId download id
	 * @return status
	 */
	public int getStatus(Context context, long downloadId) {
		// Returns -1 when there is no cursor or no row, for example after the id was removed. The
		// cursor is closed even on the early return.
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

		Cursor c = getDownloadManager(context).query(query);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
					return c.getInt(columnIndex);
				}
			} finally {
				c.close();
			}
		}
		return -1;
	}
}
