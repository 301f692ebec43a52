package net.drariria;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.os.Looper;

import net.drariria.parser.BaseParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.UserParser;
import net.drariria.server.Backend;
import net.drariria.utils.MD5Util;
import net.drariria.utils.NetUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.RequestVo;
import net.drariria.vo.User;

/**
 * Tests' way to the backend replacement: calls through NetUtil.post, and a login kept the way LoginActivity keeps it.
 */
public class TestServer {

	/** Posts key/value pairs; with a user, as that user (userId + token). */
	public static Object post(String url, BaseParser<?> parser, User as, String... keyValues) {
		Backend.start();
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		if (as != null) {
			vo.requestDataMap.put("userId", as.getUserId());
			vo.requestDataMap.put("token", as.getToken());
		}
		for (int i = 0; i < keyValues.length; i += 2)
			vo.requestDataMap.put(keyValues[i], keyValues[i + 1]);
		return NetUtil.post(vo);
	}

	/** Logs a user whose password is 123456 in, as the backend answers it (nothing kept in the app). */
	public static User user(String phone) {
		return (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("123456"));
	}

	/** Logs a seed user (password 123456) in and keeps the login in the app's preferences, as LoginActivity does. */
	public static User login(Context context, String phone) {
		User user = user(phone);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_pwd", MD5Util.getMD5("123456"));
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_name", user.getUserName());
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", phone);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_headimg", user.getHeadImg());
		PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, "user_type", user.getUserType());
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_school_name", user.getSchoolName());
		Engine engine = Engine.getInstance();
		engine.setUserId(context, user.getUserId());
		engine.setUserType(context, user.getUserType());
		engine.setLoginToken(context, user.getToken(), user.getTokenExpires());
		engine.setWarned(context, user.getWarned());
		engine.setAutoLogin(context, true);
		return user;
	}

	/** Registers a new user (password 123456, 北京大学) and returns its phone number. */
	public static String newUser(String name) {
		String phone = "135" + String.format("%08d", System.nanoTime() % 100000000);
		post("sendSmsCode", new CommonParser(), null, "phoneNum", phone);
		post("userReg", new UserParser(), null, "phoneNum", phone, "iphoneCode", Backend.smsCode(phone), "userName", name,
				"password", MD5Util.getMD5("123456"), "schoolName", "北京大学");
		return phone;
	}

	/** Runs the main looper until done holds (e.g. a getDataFromServer thread has answered); fails after 15 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the screen");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
