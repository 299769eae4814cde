/*
 * Lifecycle bookkeeping for a page. The url read in onCreate is the key removed again in
 * onDestroy. At the task root, the UpdateManager init and checkUpdate calls are paired with
 * destroy in onDestroy.
 */
package com.dratalia.ebike.weex;

import android.content.Intent;
import android.os.Bundle;

import com.dratalia.ebike.Utils.ActivityStack;
import com.dratalia.ebike.Utils.PermissionUtils;
import com.dratalia.ebike.Utils.update.UpdateManager;
import com.dratalia.ebike.weex.Utils.IntentEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * One Weex page, kept in ActivityStack under its url (null for the launcher page). The task root
 * runs the self-update check and opens the urls that ActivityStack.popTo asks for.
 */
public class WXPageActivity extends PermissionUtils {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent has no urlToOpen extra.
		url = getIntent().getStringExtra("urlToOpen");
		ActivityStack.getInstance().setCurrentActivity(this);
		ActivityStack.getInstance().push(url, this);
		if (isTaskRoot()) {
			UpdateManager.getInstance().init(this);
			UpdateManager.getInstance().checkUpdate();
		}
	}

	@Subscribe
	public void onIntentEvent(IntentEvent event) {
		Intent intent = event.getIntent();
		if (isTaskRoot() && intent != null && intent.hasExtra("urlToOpen")) {
			// Copies the action, data and extras, then points the copy at WXPageActivity.
			startActivity(new Intent(intent).setClass(this, WXPageActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Must use the same url and instance that push received in onCreate.
		ActivityStack.getInstance().remove(url, this);
		if (isTaskRoot()) {
			UpdateManager.getInstance().destroy();
		}
		super.onDestroy();
	}
}
