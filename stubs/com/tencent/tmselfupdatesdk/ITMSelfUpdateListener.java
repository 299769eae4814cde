/* Stand-in for the Tencent self-update SDK's listener. */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {
	void onUpdateInfoReceived(TMSelfUpdateUpdateInfo updateInfo);

	void onDownloadAppStateChanged(int state, int retcode, String info);

	void onDownloadAppProgressChanged(long recvLen, long totalLen);
}
