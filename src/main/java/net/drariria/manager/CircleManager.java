/*
 * Stores and reads two texts per user in SharedPreferences, a circle text and a school circle
 * text. Each sits in its own preference file, named by a prefix plus the user id, under the single
 * key "content".
 */
package net.drariria.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class CircleManager {
	/**
	 * 更新圈子文本
	 */

	public static boolean saveCircl(String userJson, Context context, String userId) {

		boolean flag = false;
		try {
			SharedPreferences sharePreferences = context.getSharedPreferences(getCirclePreferenceName(userId),
					Context.MODE_PRIVATE);
			// commit writes synchronously, but its boolean result is not checked, so the flag only
			// reports that no exception was thrown.
			sharePreferences.edit().putString("content", userJson).commit();
			flag = true;
		} catch (Exception e) {
			Toast.makeText(context, "存入配置文件的时候出现了异常", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	/**
	 * 学校圈子文本
	 */

	public static boolean saveSChoolCircl(String userJson, Context context, String userId) {

		// Works like saveCircl, except that a failure just returns false and shows no toast.
		boolean flag = false;
		try {
			SharedPreferences sharePreferences = context.getSharedPreferences(getSchoolCirclePreferenceName(userId),
					Context.MODE_PRIVATE);
			sharePreferences.edit().putString("content", userJson).commit();
			flag = true;
		} catch (Exception e) {

		}

		return flag;
	}

	/**
	 * 使用id和圈子组合的公共方法
	 */
	public static String getCirclePreferenceName(String userId) {

		// For example, user id "42" gives file "circle42", and a null id gives "circlenull"
		// through string concatenation.
		return new String("circle" + userId);
	}

	/**
	 * 使用id和圈子组合的公共方法
	 */
	public static String getSchoolCirclePreferenceName(String userId) {
		return new String("school_circle" + userId);
	}

	/**
	 * 得到指定用户的同学圈子
	 */

	public static String findCircleByUserId(Context context, String userId) {
		SharedPreferences sharePreference = context.getSharedPreferences(getCirclePreferenceName(userId),
				Context.MODE_PRIVATE);
		// Returns null when nothing has been saved for this user.
		String content = sharePreference.getString("content", null);
		return content;
	}

	/**
	 * 得到指定用户的学校圈子
	 */

	public static String findSchoolCircleByUserId(Context context, String userId) {
		SharedPreferences sharePreference = context
				.getSharedPreferences(getSchoolCirclePreferenceName(userId), Context.MODE_PRIVATE);
		String content = sharePreference.getString("content", null);
		
		return content;
	}

}
