/*
 * Static helpers that read a text asset into one string and parse or build URL query strings.
 * Parsing and building both use the ?, & and = marks declared below.
 */
package com.syritec.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class OtherUtil {
	public static final String EQUAL_MARK = "=";
	public static final String AND_MARK = "&";
	public static final String ACHOR_MARK = "#";
	public static final String UNKNOWN_MARK = "?";

	/**
	 * Reads the asset line by line and adds a newline after every line, including the last. Any
	 * failure, such as a missing file, returns the empty string.
	 */
	public static String readTextFromAssetsFile(Context context, String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = bufReader.readLine()) != null)
				sb.append(line + "\n");
			bufReader.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获得url中的所有参数
	 */
	public static HashMap<String, String> getParams(String url) {
		// Only the part after the first ? is parsed; a string with no ? is parsed whole. For
		// example, "p?a=1&b" gives {a=1}, because b has no = and is skipped.
		if (url == null)
			return null;
		HashMap<String, String> params = null;
		if (url.contains(UNKNOWN_MARK)) {
			String paramString = url.substring(url.indexOf(UNKNOWN_MARK) + 1,
					url.length());
			String splits[] = paramString.split(AND_MARK);
			if (splits == null || splits.length <= 0)
				return null;
			params = new HashMap<String, String>(splits.length);
			for (int i = 0; i < splits.length; i++) {
				// Only the first two parts are kept, so "k=v=w" maps k to v.
				String keyValues[] = splits[i].split(EQUAL_MARK);
				if (keyValues != null && keyValues.length >= 2)
					params.put(keyValues[0], keyValues[1]);
			}
		} else {
			String splits[] = url.split(AND_MARK);
			if (splits == null || splits.length <= 0)
				return null;
			params = new HashMap<String, String>(splits.length);
			for (int i = 0; i < splits.length; i++) {
				String keyValues[] = splits[i].split(EQUAL_MARK);
				if (keyValues != null && keyValues.length >= 2)
					params.put(keyValues[0], keyValues[1]);
			}
		}
		return params;
	}

	/**
	 * Null or empty params return url unchanged. A null url with params returns the empty string.
	 */
	public static String addParams(String url, HashMap<String, String> params) {

		if (params == null || params.keySet().isEmpty())
			return url;
		String paramString = "";
		if (url != null) {
			StringBuffer sb = new StringBuffer(url);
			// If a ? is already present, each pair gets a leading &. Otherwise ? opens the query
			// and each pair gets a trailing &, so "p" with {a=1} becomes "p?a=1&".
			if (url.contains(UNKNOWN_MARK)) {
				for (String key : params.keySet()) {
					sb.append(AND_MARK).append(key).append(EQUAL_MARK)
							.append(params.get(key));
				}
			} else {
				sb.append(UNKNOWN_MARK);
				for (String key : params.keySet()) {
					sb.append(key).append(EQUAL_MARK).append(params.get(key))
							.append(AND_MARK);
				}
			}
			paramString = sb.toString();
		}
		return paramString;
	}
}
