/*
 * Path lookup for file and content uris, querying the provider for content uris.
 */
package com.dratalia.ebike.Utils.update;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Turns a downloaded file's uri into a file path.
 */
class UriUtils {
	/** A file uri gives its path; a content uri gives its _data column; anything else null. */
	static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
		// A null cursor, as when no provider answers, gives null.
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null; a cursor without a _data column throws
			// IllegalArgumentException.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
		} finally {
			// Closed on every path, including the throw above.
			cursor.close();
		}
	}
}
