/*
 * Tests static helpers against the Robolectric application context: asset reading, query-string
 * parsing and building, JSON mapping into SearchInfo, the SharedPreferences wrappers and the
 * Base64 codec. Each test calls the helpers directly and pins their edge cases. Missing assets and
 * unparsable JSON give an empty string, a null query gives null, a null context gives the default,
 * and bad Base64 length throws an Error.
 */
package com.syritec;

import static org.junit.Assert.*;

import android.content.Context;

import com.shopping.navigation.object.SearchInfo;
import com.syritec.common.OtherUtil;
import com.syritec.common.json.JsonUtils;
import com.syritec.storage.SharedPerferencesUtils;
import com.syritec.ui.cache.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsAssetsAndQueries() {
		assertEquals("first line\nsecond line\n", OtherUtil.readTextFromAssetsFile(context, "notes.txt"));
		// A missing asset yields an empty string rather than null or an exception.
		assertEquals("", OtherUtil.readTextFromAssetsFile(context, "missing.txt"));

		// Everything up to the question mark is dropped, and keys with empty values are left out
		// of the map.
		HashMap<String, String> params = OtherUtil.getParams("http://shop/s?q=lamp&page=2&empty=");
		assertEquals("lamp", params.get("q"));
		assertEquals("2", params.get("page"));
		assertFalse(params.containsKey("empty"));
		// A bare query with no question mark parses to the same map.
		assertEquals(params, OtherUtil.getParams("q=lamp&page=2"));
		assertNull(OtherUtil.getParams(null));

		HashMap<String, String> one = new LinkedHashMap<String, String>();
		one.put("q", "lamp");
		// With no query yet, a question mark is added and every pair ends in an ampersand, so one
		// pair gives q=lamp&.
		assertEquals("http://shop/s?q=lamp&", OtherUtil.addParams("http://shop/s", one));
		// With a query already present, new pairs follow it after an ampersand, with none
		// trailing.
		assertEquals("http://shop/s?page=2&q=lamp", OtherUtil.addParams("http://shop/s?page=2", one));
		// An empty map leaves the URL as it was, without adding a question mark.
		assertEquals("http://shop/s", OtherUtil.addParams("http://shop/s", new HashMap<String, String>()));
	}

	@Test
	public void mapsJson() {
		// Asking for String returns the input text as is instead of parsing it.
		assertEquals("{\"a\":1}", JsonUtils.jsonToObject("{\"a\":1}", String.class));
		// The unknown field extra is ignored rather than failing the mapping.
		SearchInfo info = (SearchInfo) JsonUtils.jsonToObject(
				"{\"result\":{\"total\":1,\"extra\":true,\"items\":[{\"subject\":\"Lamp\",\"salePrice\":\"US $9\"}]}}", SearchInfo.class);
		assertEquals(1, info.result.total);
		assertEquals("Lamp", info.result.items.get(0).subject);
		assertEquals("US $9", info.result.items.get(0).salePrice);
		// Malformed or empty input gives an empty string, so callers must check the result's type
		// before casting.
		assertEquals("", JsonUtils.jsonToObject("{not json", SearchInfo.class));
		assertEquals("", JsonUtils.jsonToObject("", SearchInfo.class));
	}

	@Test
	public void storesPreferences() {
		SharedPerferencesUtils.setStringSharedPerferences(context, "s", "v");
		SharedPerferencesUtils.setIntSharedPerferences(context, "i", 7);
		SharedPerferencesUtils.setLongSharedPerferences(context, "l", 1L << 40);
		// Switching to multi-process mode between writes must keep the earlier values, as the
		// reads below check.
		SharedPerferencesUtils.setMultiProcessMode();
		SharedPerferencesUtils.setBooleanSharedPerferences(context, "b", true);
		assertEquals("v", SharedPerferencesUtils.getStringSharedPerferences(context, "s", null));
		assertEquals(7, SharedPerferencesUtils.getIntSharedPerferences(context, "i", 0));
		assertEquals(1L << 40, SharedPerferencesUtils.getLongSharedPerferences(context, "l", 0));
		assertTrue(SharedPerferencesUtils.getBooleanSharedPerferences(context, "b", false));
		// A null context returns the default without touching storage, and the null-context write
		// below must not throw.
		assertEquals("d", SharedPerferencesUtils.getStringSharedPerferences(null, "s", "d"));
		assertEquals(3, SharedPerferencesUtils.getIntSharedPerferences(context, "none", 3));
		SharedPerferencesUtils.setStringSharedPerferences(null, "s", "x");
	}

	@Test
	public void base64RoundTrips() throws Exception {
		// Three bytes map to four characters, so two input bytes end in one padding sign, one byte
		// in two, and three bytes need none.
		assertEquals("TWE=", new String(Base64.encode("Ma".getBytes("UTF-8"))));
		assertEquals("TQ==", new String(Base64.encode("M".getBytes("UTF-8"))));
		assertEquals("TWFu", new String(Base64.encode("Man".getBytes("UTF-8"))));
		assertEquals("Ma", new String(Base64.decode("TWE=".toCharArray()), "UTF-8"));
		assertEquals("M", new String(Base64.decode("TQ==".toCharArray()), "UTF-8"));
		try {
			// A length that is not a multiple of four throws an Error, which a catch of Exception
			// would not stop.
			Base64.decode("TWE".toCharArray());
			fail();
		} catch (Error expected) {
			assertEquals("miscalculated data length!", expected.getMessage());
		}
		// main prints to System.out, which is swapped for a buffer and restored in finally so
		// later output goes to the console again.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Base64.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so the expected text matches whatever line ending println
		// used.
		assertEquals("77+9Pw==\n\ufffd?\n", printed.toString("UTF-8").replace("\r", ""));
	}
}
