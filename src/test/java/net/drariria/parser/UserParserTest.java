/*
 * Feeds UserParser.parseJSON one login answer with ack 200 and one with ack 500. The first must
 * yield a User with its fields copied; the second must yield the msg text.
 */
package net.drariria.parser;

import static org.junit.Assert.assertEquals;

import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserParserTest {

	@Test
	public void loginAnswerBecomesUserOrMessage() throws Exception {
		User user = (User) new UserParser().parseJSON("{\"ack\":\"200\",\"userId\":\"10001\",\"userName\":\"张三\","
				+ "\"userType\":0,\"headImg\":\"http://api.service.example:8081/files/1\",\"backGroupImg\":\"\","
				+ "\"schoolName\":\"北京大学\",\"token\":\"t0k3n\",\"tokenExpires\":1893456000,\"warned\":\"0\"}");
		assertEquals("10001", user.getUserId());
		assertEquals("张三", user.getUserName());
		assertEquals("北京大学", user.getSchoolName());
		assertEquals("t0k3n", user.getToken());
		assertEquals(1893456000, user.getTokenExpires());
		assertEquals(0, user.getUserType());

		// On failure parseJSON returns the message string instead of a User, so the result is
		// compared directly with the text.
		assertEquals("密码错误", new UserParser().parseJSON("{\"ack\":\"500\",\"msg\":\"密码错误\"}"));
	}
}
