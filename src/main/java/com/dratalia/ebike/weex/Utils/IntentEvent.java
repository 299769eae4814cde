/*
 * EventBus payload wrapping an Intent; WXPageActivity acts on it only at the task root.
 */
package com.dratalia.ebike.weex.Utils;

import android.content.Intent;

/**
 * EventBus event that asks the pages to open the intent's url.
 */
public class IntentEvent {
	private final Intent intent;

	public IntentEvent(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
