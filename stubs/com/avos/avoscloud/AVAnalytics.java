/* Stand-in for the LeanCloud SDK's AVAnalytics (a server, not reached here): records each event in order and hands the listener the online configuration it holds. */
package com.avos.avoscloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVAnalytics {
	private static final List<String[]> events = new ArrayList<>();
	private static final JSONObject onlineConfig = new JSONObject();
	private static AVOnlineConfigureListener listener;

	public static void setOnlineConfigureListener(AVOnlineConfigureListener configureListener) {
		listener = configureListener;
	}

	public static void updateOnlineConfig(Context context) {
		if (listener != null) {
			// This stub always passes the empty object it built itself, while LeanCloud fetches
			// the configuration from its server.
			listener.onDataReceived(onlineConfig);
		}
	}

	/** Records the event id and its label. */
	public static void onEvent(Context context, String eventId, String label) {
		events.add(new String[]{eventId, label});
	}

	public static List<String[]> getEvents() {
		return events;
	}
}
