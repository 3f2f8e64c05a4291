/*
 * Reads and writes typed key-value pairs in one SharedPreferences file named after the app's
 * package name. Every method opens that file with a mode kept in one static field. Calling
 * setMultiProcessMode switches that mode for all later reads and writes in the process, so it
 * should run before the first access that needs it.
 */
package com.syritec.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPerferencesUtils {
	
	/**
	 * Private mode by default; it is read on each call, so a change applies to the very next open.
	 */
	private static int MODE = Context.MODE_PRIVATE;
	
	public static void setMultiProcessMode(){
		MODE = Context.MODE_MULTI_PROCESS;
	}

	public static void setStringSharedPerferences(Context context, String key, String value) {
		// A null context makes the string setter a no-op, and any exception from opening or
		// committing is printed and swallowed.
		if (context != null) {
			try {
				SharedPreferences sp = context.getSharedPreferences(
						context.getPackageName(), MODE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, value);
				// commit writes synchronously before returning; its success flag is discarded.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getStringSharedPerferences(Context context, String key,
			String defValue) {
		// Every getter returns defValue when context is null or the key is absent.
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), MODE);
			return sp.getString(key, defValue);
		}
		return defValue;
	}

	public static void setIntSharedPerferences(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), MODE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntSharedPerferences(Context context, String key, int defValue) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), MODE);
			return sp.getInt(key, defValue);
		}
		return defValue;
	}

	public static void setLongSharedPerferences(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), MODE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLongSharedPerferences(Context context, String key,
			long defValue) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), MODE);
			return sp.getLong(key, defValue);
		}
		return defValue;
	}

	public static void setBooleanSharedPerferences(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), MODE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBooleanSharedPerferences(Context context, String key,
			boolean defValue) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), MODE);
			return sp.getBoolean(key, defValue);
		}
		return defValue;
	}
}
