/*
 * Tests the HTTP client from NetWorkClient and the image helpers against a local server that is
 * started before each test and stopped after it. The server's requests list records the parameters
 * of each request it receives. GET answers are cached by full URL for an hour in
 * OKHttpNetWorkImpl's static requestCache, which the test reaches by reflection to age an entry.
 * POST sends only non-empty fields as a form, and failures come back as an empty string or null.
 * Image loading runs AsyncTask work inline, then drains the looper to deliver the callback.
 */
package com.syritec.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.syritec.ui.riv.AsyncImageLoader;
import com.syritec.ui.riv.ImageCachable;
import com.syritec.ui.riv.ImageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import searchapi.SearchApiServer;

/** Runs the network and image calls against the search stand-in, an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private SearchApiServer server;

	@Before
	public void start() throws Exception {
		server = new SearchApiServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void getIsCachedForAnHour() {
		INetWork net = NetWorkClient.getInstace();
		assertTrue(net instanceof OKHttpNetWorkImpl);
		// One shared client, so its static cache lives across every test in this JVM.
		assertSame(net, NetWorkClient.getInstace());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", "lamp");
		String first = net.http(server.url("/search"), params, "GET", "utf-8");
		assertTrue(first.contains("\"total\":9"));
		// The same URL and parameters within the hour are served from the cache, so the server
		// sees only one request.
		assertEquals(first, net.http(server.url("/search"), params, "GET", "utf-8"));
		assertEquals(1, server.requests.size());

		LruCache<String, OKHttpNetWorkImpl.NetRequest> cache = ReflectionHelpers.getStaticField(OKHttpNetWorkImpl.class, "requestCache");
		// The key is the URL with each pair followed by an ampersand; moving the stored time back
		// 3600001 ms, an hour plus one, forces a fresh fetch.
		cache.get(server.url("/search?keywords=lamp&")).mill -= 3600001;
		net.http(server.url("/search"), params, "GET", "utf-8");
		assertEquals(2, server.requests.size());

		// Ampersand, space and plus must be encoded on the way out, since the server decodes them
		// back to the same text.
		params.put("keywords", "desk & lamp+");
		net.http(server.url("/search"), params, "GET", "utf-8");
		assertEquals("desk & lamp+", server.requests.get(2).get("keywords"));
		// A missing path gives an empty string and nothing is cached for it, so a later call tries
		// the network again.
		assertEquals("", net.http(server.url("/missing"), null, "GET", "utf-8"));
		assertNull(cache.get(server.url("/missing")));
	}

	@Test
	public void postSendsFilledFieldsAsForm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", "watch");
		// Empty values are left out of the form, as the containsKey check below shows.
		params.put("categoryId", "");
		params.put("pageSize", "2");
		String answer = NetWorkClient.getInstace().http(server.url("/search"), params, "POST", "utf-8");
		assertTrue(answer.contains("\"total\":4"));
		Map<String, String> form = server.requests.get(0);
		assertEquals("watch", form.get("keywords"));
		assertEquals("2", form.get("pageSize"));
		assertFalse(form.containsKey("categoryId"));

		assertEquals("", NetWorkClient.getInstace().http(server.url("/missing"), params, "POST", "utf-8"));
		// A method other than GET or POST also gives an empty string.
		assertEquals("", NetWorkClient.getInstace().http(server.url("/search"), params, "PUT", "utf-8"));
	}

	@Test
	public void checksConnection() {
		// Only a path the server serves gives true; a missing path and a stopped server both give
		// false.
		assertTrue(NetWorkClient.getInstace().checkInternetConnection(server.url("/image.png")));
		assertFalse(NetWorkClient.getInstace().checkInternetConnection(server.url("/missing")));
		String closed = server.url("/image.png");
		server.stop();
		assertFalse(NetWorkClient.getInstace().checkInternetConnection(closed));
	}

	@Test
	public void loadsImagesOnceThenFromCache() {
		// AsyncTask work runs inline on the calling thread, but the result callback still waits
		// for the looper to be drained.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final Map<String, Bitmap> loaded = new HashMap<String, Bitmap>();
		ImageCachable cachable = new ImageCachable() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				loaded.put(url, bitmap);
			}
		};
		String url = server.url("/image.png");
		AsyncImageLoader.getInstance().loadImage(cachable, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, loaded.get(url).getWidth());
		// With the server stopped, the second load can only succeed from what the loader kept from
		// the first.
		server.stop();
		loaded.clear();
		AsyncImageLoader.getInstance().loadImage(cachable, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, loaded.get(url).getWidth());
	}

	@Test
	public void imageHelperCountsAndFetches() {
		// The count is width × height × bytes per pixel: 10 × 10 at 4, 2 and 1 bytes gives 400,
		// 200 and 100.
		assertEquals(400, ImageHelper.getByteCount(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		assertEquals(200, ImageHelper.getByteCount(Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565)));
		assertEquals(100, ImageHelper.getByteCount(Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8)));
		assertEquals("http://images:8080/3.jpg", ImageHelper.getImageUrl("images:8080", 53));
		assertEquals(16, ImageHelper.loadImageFromUrl(server.url("/image.png")).getHeight());
		// A failed download gives null rather than throwing.
		assertNull(ImageHelper.loadImageFromUrl(server.url("/missing")));
	}
}
