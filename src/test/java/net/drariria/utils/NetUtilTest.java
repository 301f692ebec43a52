/*
 * Registers a new user, then logs in with the phone number and the same MD5 password. It checks
 * that login returns the registered identity and school and an unexpired token. A wrong password
 * and a forged token are expected to return the server's error messages instead of parsed objects.
 */
package net.drariria.utils;

import static net.drariria.TestServer.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import net.drariria.parser.CommonParser;
import net.drariria.parser.UserParser;
import net.drariria.server.Backend;
import net.drariria.vo.Common;
import net.drariria.vo.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Test
	public void registersLogsInAndRefusesWrongPassword() {
		// Same numbering scheme as the other backend tests, but with prefix "139", so numbers from
		// different test classes never collide.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		assertTrue(post("sendSmsCode", new CommonParser(), null, "phoneNum", phone) instanceof Common);
		User reg = (User) post("userReg", new UserParser(), null, "phoneNum", phone, "iphoneCode", Backend.smsCode(phone), "userName", "陈晨",
				"password", MD5Util.getMD5("secret1"), "schoolName", "北京大学", "entranceTime", "1410000000");

		User login = (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("secret1"));
		assertEquals(reg.getUserId(), login.getUserId());
		assertEquals("陈晨", login.getUserName());
		assertEquals("北京大学", login.getSchoolName());
		assertTrue(login.getToken().length() > 0);
		// tokenExpires is in epoch seconds, hence the comparison against currentTimeMillis divided
		// by 1000.
		assertTrue(login.getTokenExpires() > System.currentTimeMillis() / 1000);

		assertEquals("账号或密码错误", post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("wrong")));
		// A null user with a hand-written userId and an invalid token sends a forged session.
		assertEquals("登录已过期，请重新登录", post("modifyPasswd", new CommonParser(), null, "userId", login.getUserId(), "token", "not-a-token",
				"oldPasswd", MD5Util.getMD5("secret1"), "newPasswd", MD5Util.getMD5("secret2")));
	}

}
