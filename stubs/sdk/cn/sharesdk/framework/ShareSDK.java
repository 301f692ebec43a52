// Stand-in for ShareSDK 2.x (Mob) ShareSDK: hands out platforms whose share() completes at once (no WeChat/Weibo/QQ apps or servers here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
