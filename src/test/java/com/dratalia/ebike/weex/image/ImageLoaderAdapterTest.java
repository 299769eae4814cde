package com.dratalia.ebike.weex.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderAdapterTest {
	// The adapter that App handed to Weex.
	private final IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
	/**
	 * Each image listener call appends its result flag here, in call order.
	 */
	private final List<Boolean> results = new ArrayList<>();

	/**
	 * Writes a blank RGB image of the given size as PNG through ImageIO, so the test controls the
	 * exact pixel dimensions.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static ImageView view(int size) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		return view;
	}

	private WXImageStrategy strategy(String placeHolder) {
		WXImageStrategy strategy = new WXImageStrategy();
		strategy.placeHolder = placeHolder;
		strategy.setImageListener((url, view, result, extra) -> results.add(result));
		return strategy;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 300 rounds of idling the main looper and sleeping 10 ms, about three seconds,
		// and stops as soon as done holds. It returns quietly on timeout, so callers check the
		// outcome themselves.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Loads url into a 100 px view; gives the size of what it shows, or null when nothing was loaded. */
	private String load(String url, String placeHolder) throws InterruptedException {
		ImageView view = view(100);
		adapter.setImage(url, view, null, strategy(placeHolder));
		await(() -> view.getDrawable() != null);
		// A null return means no drawable arrived within the wait.
		return view.getDrawable() == null ? null : size(view);
	}

	private static String size(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// A BitmapDrawable without a bitmap counts as no image; any other drawable type makes the
		// cast throw.
		return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void setImageLoadsEachKindOfUrl() throws Exception {
		ImageView cleared = view(100);
		cleared.setImageDrawable(new ColorDrawable(0xff000000));
		// An empty url on a sized view replaces the black ColorDrawable with a BitmapDrawable
		// holding no bitmap, which size reports as null.
		adapter.setImage("", cleared, null, strategy(null));
		ImageView unplaced = new ImageView(RuntimeEnvironment.getApplication());
		unplaced.setImageDrawable(new ColorDrawable(0xff000000));
		// This view has no layout params, and its black drawable is left in place after the looper
		// idles.
		adapter.setImage("file:///ic_launcher.png", unplaced, null, strategy(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(size(cleared));
		assertTrue(unplaced.getDrawable() instanceof ColorDrawable);

		// Glide scales the shorter side to the 100 px view: the square bundled mipmap (ic_launcher maps to it) shows as 100x100.
		assertEquals("100x100", load("file:///android_asset/ic_launcher.png", null));
		assertNull(load("file:///android_asset/no_such_icon.png", null));
		assertEquals("100x100", load("file:///android_asset/no_such_icon.png", "img/ic_manyi_launcher.png"));
		assertNull(load("file:///ic_launcher.png", "img/missing.png"));

		File file = File.createTempFile("photo", ".png");
		Files.write(file.toPath(), png(20, 10));
		assertEquals("200x100", load("nat://static/image" + file.getAbsolutePath(), null));

		// A view with no size yet loads after the next layout.
		ImageView unsized = view(0);
		adapter.setImage("file:///ic_launcher.png", unsized, null, strategy(null));
		shadowOf(Looper.getMainLooper()).idle();
		// While the view has size 0 nothing is loaded, and the request waits for layout.
		assertNull(unsized.getDrawable());
		unsized.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		// The global layout is dispatched directly after the new size is set, which lets the
		// waiting load go ahead.
		unsized.getViewTreeObserver().dispatchOnGlobalLayout();
		await(() -> unsized.getDrawable() != null);
		assertEquals("100x100", size(unsized));
	}

	@Test
	public void remoteUrlsReportToTheImageListener() throws Exception {
		byte[] body = png(10, 30);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/bike.png");
			// Only /bike.png is found; any other path gets 404 with length -1, meaning no body,
			// and the stream is closed either way.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// A 10x30 PNG has its shorter side, 10, scaled to 100, giving 100x300, and the
			// listener records true.
			assertEquals("100x300", load(base + "/bike.png", null));
			assertEquals(List.of(true), results);
			ImageView missing = view(100);
			adapter.setImage(base + "/gone.png", missing, null, strategy(null));
			// For the 404 no drawable is awaited, only the second listener call, which reports
			// false.
			await(() -> results.size() == 2);
			assertEquals(List.of(true, false), results);
		} finally {
			server.stop(0);
		}
	}
}
