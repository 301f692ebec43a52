/*
 * Reads and writes single string, boolean and int values in a named SharedPreferences file,
 * opening it with the given mode on every call. Writes use commit, which writes to storage
 * synchronously and returns a success flag that these methods ignore.
 */
package net.drariria.utils;

import android.content.Context;

public class PreferenceUtil {

	public static String getPrefString(Context context, String fileName, int mode, String key, String defValue) {
		return context.getSharedPreferences(fileName, mode).getString(key, defValue);
	}

	public static void setPrefString(Context context, String fileName, int mode, String key, String value) {
		context.getSharedPreferences(fileName, mode).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String fileName, int mode, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, mode).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String fileName, int mode, String key, boolean value) {
		context.getSharedPreferences(fileName, mode).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String fileName, int mode, String key, int defValue) {
		return context.getSharedPreferences(fileName, mode).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String fileName, int mode, String key, int value) {
		context.getSharedPreferences(fileName, mode).edit().putInt(key, value).commit();
	}

	public static void clearPreference(Context context, String fileName, int mode) {
		// Removes every key in the named file.
		context.getSharedPreferences(fileName, mode).edit().clear().commit();
	}

}
