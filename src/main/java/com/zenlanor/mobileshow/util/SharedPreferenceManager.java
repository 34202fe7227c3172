/*
 * Reads and writes boolean and long values in a private SharedPreferences file chosen by name on
 * each call; the caller's default is returned when a key is absent.
 */
package com.zenlanor.mobileshow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，name 为文件名
 */
public class SharedPreferenceManager {

	public static boolean read(Context context, String name, String key, boolean defValue) {
		return prefs(context, name).getBoolean(key, defValue);
	}

	public static long read(Context context, String name, String key, long defValue) {
		return prefs(context, name).getLong(key, defValue);
	}

	public static void write(Context context, String name, String key, boolean value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// read right after this call already sees the new value.
		prefs(context, name).edit().putBoolean(key, value).apply();
	}

	public static void write(Context context, String name, String key, long value) {
		prefs(context, name).edit().putLong(key, value).apply();
	}

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
