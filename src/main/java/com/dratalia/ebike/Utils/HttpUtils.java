/*
 * Wraps OkHttp with one lazily created client. It offers two asynchronous GET helpers: enqueue
 * hands the raw response to the caller's Callback, and download streams a response body into a
 * file and reports success or failure through ResultCallback. Both helpers run on OkHttp's
 * dispatcher threads, not the caller's thread.
 */
package com.dratalia.ebike.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 3  工具类
 */
public class HttpUtils {

	private static OkHttpClient client = null;
	private HttpUtils() {
	}

	//单例，所有请求共用一个client
	public static OkHttpClient getClient() {
		// The double null check takes the lock only while the client is still unset; after the
		// first creation, calls return without synchronizing.
		if (client == null) {
			synchronized (HttpUtils.class) {
				if (client == null) {
					client = new OkHttpClient();
				}
			}
		}
		return client;
	}

	/**
	 * Runs on OkHttp's background thread, and so does the callback. The body is written to
	 * fileName, replacing any existing file. An error status or a failed request reports false.
	 */
	public static void download(String url, String fileName, final ResultCallback callback) {
		Request request = new Request.Builder().url(url).build();
		// enqueue returns immediately; the outcome arrives later through one of the two overrides
		// below.
		getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				callback.onResult(false, e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] bytes = new byte[2048];
				int len;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					if (!response.isSuccessful()) {
						// Example: a 404 response becomes IOException("HTTP 404"), which the catch
						// reports as onResult(false, e), and no file is created.
						throw new IOException("HTTP " + response.code());
					}
					File file = new File(fileName);
					fos = new FileOutputStream(file);
					// Copies the body in chunks of up to 2048 bytes until read returns -1.
					while ((len = is.read(bytes)) != -1) {
						fos.write(bytes, 0, len);
					}

					fos.flush();
					// Success is reported before the streams are closed in finally.
					callback.onResult(true, null);
				} catch (IOException e){
					e.printStackTrace();
					callback.onResult(false, e);
				} finally {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				}
			}
		});
	}

	/**
	 * Sends a GET to the url with no status handling of its own; the callback sees every response
	 * and failure as OkHttp delivers them.
	 */
	public static void enqueue(String url, Callback callback) {

		Request request = new Request.Builder().url(url).build();
		getClient().newCall(request).enqueue(callback);
	}

	public interface ResultCallback{
		/**
		 * exception is null when result is true, and otherwise holds the failure.
		 */
		void onResult(Boolean result, IOException exception);
	}
}
