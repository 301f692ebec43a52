/*
 * Null-safe emptiness checks; doEmpty turns null into an empty string.
 */
package net.drariria.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}

}
