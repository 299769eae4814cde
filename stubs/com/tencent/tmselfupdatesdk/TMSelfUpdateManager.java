/* Stand-in for the Tencent self-update SDK (an app store, not reached here). It answers "no newer version"
 * until a test's own call publishes a release; checkSelfUpdate then compares that release with the
 * installed versionCode and reports it to the listener. */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {
	private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();
	private Context context;
	private ITMSelfUpdateListener listener;
	private TMSelfUpdateUpdateInfo release;

	public static TMSelfUpdateManager getInstance() {
		return instance;
	}

	public void init(Context context, String channelId, ITMSelfUpdateListener listener, Object yybListener, Bundle bundle) {
		// channelId, yybListener and bundle are ignored by this stub.
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Empty in this stub, so logging never changes, unlike the Tencent SDK, which turns its own
	 * log output on or off.
	 */
	public void switchLog(boolean enabled) {
	}

	public void publishRelease(TMSelfUpdateUpdateInfo release) {
		this.release = release;
	}

	public void checkSelfUpdate() {
		if (listener == null) {
			return;
		}
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			installed = 0;
		}
		if (release != null && release.versioncode > installed) {
			listener.onUpdateInfoReceived(release);
		} else {
			listener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(1, 0, installed, null));
		}
	}

	public void destroy() {
		listener = null;
	}
}
