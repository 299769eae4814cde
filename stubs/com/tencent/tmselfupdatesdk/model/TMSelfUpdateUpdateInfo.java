/* Stand-in for the Tencent self-update SDK's update info: status 1 means no newer version. */
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
	public int versioncode;
	private final int status;
	private final int updateMethod;
	private final String updateDownloadUrl;

	public TMSelfUpdateUpdateInfo(int status, int updateMethod, int versioncode, String updateDownloadUrl) {
		this.status = status;
		this.updateMethod = updateMethod;
		this.versioncode = versioncode;
		this.updateDownloadUrl = updateDownloadUrl;
	}

	public int getStatus() {
		return status;
	}

	public int getUpdateMethod() {
		return updateMethod;
	}

	public String getUpdateDownloadUrl() {
		return updateDownloadUrl;
	}
}
