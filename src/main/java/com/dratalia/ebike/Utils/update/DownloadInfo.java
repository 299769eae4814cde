/*
 * Download options with getters only. The Builder writes one instance and build returns that same
 * instance, so setters called after build still change it. Only context, title, url and the
 * Downloads UI flag can be set; the rest keep the defaults below.
 */
package com.dratalia.ebike.Utils.update;

import android.content.Context;

/**
 * What SystemDownloader hands to DownloadManager. Values left unset keep DownloadManager's
 * defaults.
 */
public class DownloadInfo {
	/**
	 * Supplied by the Builder's constructor, the only value required up front.
	 */
	private Context context;
	private String url;
	private String title;
	private String description;
	/**
	 * ~0 sets every bit, so no network type is excluded.
	 */
	private int allowedNetworkTypes = ~0;
	private boolean allowedOverRoaming = true;
	/**
	 * False, so media scanning is not requested.
	 */
	private boolean scanByMediaScanner;
	private boolean visibleInDownloadsUi = true;

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getAllowedNetworkTypes() {
		return allowedNetworkTypes;
	}

	public boolean isAllowedOverRoaming() {
		return allowedOverRoaming;
	}

	public boolean isScanByMediaScanner() {
		return scanByMediaScanner;
	}

	public boolean isVisibleInDownloadsUi() {
		return visibleInDownloadsUi;
	}

	public static class Builder {
		private final DownloadInfo info = new DownloadInfo();

		public Builder(Context context) {
			info.context = context;
		}

		public Builder setTitle(String title) {
			info.title = title;
			return this;
		}

		public Builder setUrl(String url) {
			info.url = url;
			return this;
		}

		public Builder setVisibleInDownloadsUi(boolean visible) {
			info.visibleInDownloadsUi = visible;
			return this;
		}

		public DownloadInfo build() {
			return info;
		}
	}
}
