/*
 * Converts a JSON string into the requested class, passing String.class through unchanged and
 * returning the empty string when JsonMapper throws.
 */
package com.syritec.common.json;

import android.util.Log;

public class JsonUtils {
	private static String TAG = "JsonUtils";
	/**
	 * 
	 * @param clz
	 *            class of object from json
	 */
	public static Object jsonToObject(String jsonString, Class<?> clz) {
		Object object = jsonString;
		try {
			if (String.class.equals(clz)) {
				object = jsonString;
			} else {
				object = JsonMapper.json2pojo(jsonString, clz);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			object = "";
		}
		return object;
	}
}
