/* Stand-in for the LeanCloud SDK's listener of online configuration. */
package com.avos.avoscloud;

import org.json.JSONObject;

public interface AVOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
