/*
 * Static helpers for toasts, hiding the keyboard, dp-to-pixel conversion, pinyin conversion, the
 * external storage path, and checks on other installed or running packages. Each method works only
 * on the Context or values passed in, and none keeps state between calls.
 */
package net.drariria.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CommUtil {

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastIdMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftKeybord(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
		// 15.5, which truncates to 15; 3dp gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 汉字转拼音（小写、无声调），其他字符原样保留
	 */
	public static String getPingYin(String input) {
		// Output is lowercase and toneless, with ü written as v.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder output = new StringBuilder();
		for (char c : input.toCharArray()) {
			String[] pinyin = null;
			try {
				// Characters that have no pinyin, such as Latin letters and digits, yield null and
				// are appended unchanged below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings contributes only its first one.
				output.append(pinyin[0]);
			} else {
				output.append(c);
			}
		}
		return output.toString();
	}

	public static String getSDPath() {
		// Null when external storage is not mounted for reading and writing; callers must handle
		// that case.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public static boolean isAvilible(Context context, String packageName) {
		try {
			// The lookup throws when the package is not installed, so the exception itself is the
			// answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			// Zero stands for a package that is not installed.
			return 0;
		}
	}

	public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares process names with the package name, which matches an app's default process but
		// not processes named differently.
		for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static void startAPPFromPackageName(Context context, String packageName) {
		context.startActivity(context.getPackageManager()
				.getLaunchIntentForPackage(packageName));
	}
}
