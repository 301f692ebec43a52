/*
 * Runs one end-to-end scenario against the in-process backend, which is started once for the
 * class. A newly registered user follows a second school and finds that school's circle in the
 * followed-schools feed. The user favourites the circle, reposts it and is refused its deletion,
 * and the circle's owner then sees the favourite in his about-me list. Each step calls
 * TestServer.post with an endpoint name, a parser, the acting user (null before login) and
 * key/value parameters. Later steps reuse ids read from earlier answers, so the calls must keep
 * this order.
 */
package net.drariria.server;

import static net.drariria.TestServer.post;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.drariria.TestServer;
import net.drariria.model.AboutMeItem;
import net.drariria.model.School;
import net.drariria.parser.AllAboutMeParser;
import net.drariria.parser.BaseParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.FavParser;
import net.drariria.parser.SchoolParser;
import net.drariria.parser.UserParser;
import net.drariria.utils.MD5Util;
import net.drariria.vo.Common;
import net.drariria.vo.Fav;
import net.drariria.vo.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Schools, circles, favourites and "about me" through NetUtil and the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void followsSchoolFavouritesRepostsAndNotifiesOwner() throws Exception {
		// Eleven digits in phone format: "137" plus nanoTime modulo 10^8, zero-padded to eight
		// digits. For example, 4212345678 % 100000000 = 12345678 gives "13712345678", so a re-run
		// is unlikely to reuse a number already registered.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		post("sendSmsCode", new CommonParser(), null, "phoneNum", phone);
		// The SMS code is read back from Backend, because sendSmsCode answers only with an
		// acknowledgement; the password is sent as its MD5 digest.
		User me = (User) post("userReg", new UserParser(), null, "phoneNum", phone, "iphoneCode", Backend.smsCode(phone), "userName", "周洁",
				"password", MD5Util.getMD5("secret1"), "schoolName", "北京大学");

		assertEquals("200", ((Common) post("pubSubSchool", new CommonParser(), me, "schoolName", "复旦大学")).getAck());
		List<?> schools = (List<?>) post("getUserFollowSchoolList", new SchoolParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1", "pageSize", "25");
		assertEquals("复旦大学", ((School) schools.get(0)).getSchoolName());
		// A followed school is flagged with the string "1", not a boolean.
		assertEquals("1", ((School) schools.get(0)).getFollowed());

		// the followed school's circle is in my feed: favourite it, repost it, and I may not delete it
		JSONArray feed = new JSONObject((String) post("getFollowSchoolCircleList", RAW, me, "pageIndex", "1", "pageSize", "20")).getJSONArray("circleList");
		// Stays null if no feed entry starts with that text, and the getString call below then
		// fails with a NullPointerException.
		JSONObject autumn = null;
		for (int i = 0; i < feed.length(); i++)
			if (feed.getJSONObject(i).getString("topicContent").startsWith("复旦的秋天"))
				autumn = feed.getJSONObject(i);
		String circleId = autumn.getString("id");
		assertEquals("200", ((Common) post("favCircle", new CommonParser(), me, "circleId", circleId)).getAck());
		List<?> favs = (List<?>) post("getUserFavList", new FavParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1", "pageSize", "25");
		assertEquals(circleId, ((Fav) favs.get(0)).getCircleId());
		assertEquals("200", ((Common) post("repostCircle", new CommonParser(), me, "circleId", circleId, "content", "好美")).getAck());
		JSONObject mine = new JSONObject((String) post("getUserCircleList", RAW, me, "targetUserId", me.getUserId(), "pageIndex", "1", "pageSize", "25"))
				.getJSONArray("circleList").getJSONObject(0);
		assertEquals("好美", mine.getString("topicContent"));
		assertEquals(circleId, mine.getJSONObject("retweeted_status").getString("id"));
		// A refused request is expected to come back as the server's message string instead of a
		// parsed Common, so the whole result is compared with the message.
		assertEquals("只能删除自己的动态", post("delCircle", new CommonParser(), me, "circleId", circleId));

		// its owner (a seed user) finds my favourite about him
		User owner = TestServer.user(autumn.getString("userId"));
		// The owner's newest about-me entry is expected to be the favourite: type "5", carrying
		// the name of the user who favourited it.
		AboutMeItem first = ((List<AboutMeItem>) post("getAllAboutMeList", new AllAboutMeParser(), owner, "pageSize", "20")).get(0);
		assertEquals("5", first.getType());
		assertEquals("周洁", first.getStartUserName());
	}

	/**
	 * Parser that returns the JSON text unchanged, for answers the test reads with org.json
	 * instead of an app parser.
	 */
	private static final BaseParser<Object> RAW = new BaseParser<Object>() {
		@Override
		public Object parseJSON(String json) throws JSONException {
			return json;
		}
	};

}
