package com.dratalia.ebike.Utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.*;

public class HttpUtilsTest {
	/**
	 * serve fills it with i * 7 cast to byte, so values wrap: index 40 gives 280, stored as 24.
	 */
	private final byte[] body = new byte[5000];
	private HttpServer server;
	private String url;

	@Before
	public void serve() throws IOException {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		// Port 0 lets the system choose a free port, which is read back into url once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bundle.js", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/missing.js", exchange -> {
			// A length of -1 tells the JDK server there is no body, so the 404 ends right after
			// its headers.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		// Closing without sending headers drops the connection, which download must report as a
		// failure.
		server.createContext("/dropped.js", exchange -> exchange.close());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bundle.js";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private Object[] download(String url, String fileName) throws Exception {
		CompletableFuture<Object[]> result = new CompletableFuture<>();
		// download answers through a two-argument callback. Completing a future with both
		// arguments lets get wait on it, and get throws TimeoutException after ten seconds instead
		// of hanging.
		HttpUtils.download(url, fileName, (ok, e) -> result.complete(new Object[]{ok, e}));
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void downloadSavesTheBodyOrReportsTheFailure() throws Exception {
		File file = File.createTempFile("bundle", ".js");
		Object[] saved = download(url, file.getPath());
		assertEquals(true, saved[0]);
		assertNull(saved[1]);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));

		// The temp file is a file, not a folder, so a path beneath it cannot be created and saving
		// fails with an IOException.
		Object[] failed = download(url, new File(file, "not-a-folder/bundle.js").getPath());
		assertEquals(false, failed[0]);
		assertTrue(failed[1] instanceof IOException);

		// An error status or a dropped connection reports false and leaves the saved file as it was.
		for (String path : new String[]{"/missing.js", "/dropped.js"}) {
			Object[] refused = download(url.replace("/bundle.js", path), file.getPath());
			assertEquals(path, false, refused[0]);
			assertTrue(refused[1] instanceof IOException);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void enqueueDeliversTheResponse() throws Exception {
		CompletableFuture<String> text = new CompletableFuture<>();
		HttpUtils.enqueue(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				text.completeExceptionally(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Joins the status code and the body length with a colon, so a full response gives
				// 200:5000.
				text.complete(response.code() + ":" + response.body().bytes().length);
			}
		});
		assertEquals("200:5000", text.get(10, TimeUnit.SECONDS));
	}
}
