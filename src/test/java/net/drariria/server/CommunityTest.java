/*
 * Four independent scenarios against the in-process backend, each using freshly registered users
 * so that no test depends on another's data. The first checks that school activities follow the
 * schools a user follows. The second checks that an answered friend request updates friend lists,
 * fans and user info. The third follows a donation made by sharing a circle into both wallets, and
 * the fourth checks that a sponsor-app install is credited to a circle's owner. register and
 * circleOf create the users and circles the tests need, and RAW returns the raw JSON of answers
 * that are read without an app parser.
 */
package net.drariria.server;

import static net.drariria.TestServer.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.drariria.TestServer;
import net.drariria.model.ActivitiesItem;
import net.drariria.model.FollowUserItem;
import net.drariria.model.MyWalletItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.parser.AppInfoParser;
import net.drariria.parser.BaseParser;
import net.drariria.parser.CircleDonateListParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.DonateAppParser;
import net.drariria.parser.FollowUserParser;
import net.drariria.parser.FriendsListParser;
import net.drariria.parser.MyWalletParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.parser.NewFriendsParser;
import net.drariria.parser.UserInfoParser;
import net.drariria.parser.UserParser;
import net.drariria.utils.MD5Util;
import net.drariria.vo.AppInfo;
import net.drariria.vo.AppVo;
import net.drariria.vo.CircleDonateList;
import net.drariria.vo.Common;
import net.drariria.vo.Friend;
import net.drariria.vo.NewFriend;
import net.drariria.vo.User;
import net.drariria.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Activities, friends, donations and sponsors through NetUtil and the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * Added to nanoTime in register so that two registrations landing on the same timer value
	 * still get different phone numbers; it only ever grows.
	 */
	private static int people;

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void schoolActivitiesFollowTheSchoolsIFollow() throws Exception {
		User me = register("赵磊");
		// A new user follows only the school given at registration, so exactly one activity, that
		// school's, is expected.
		List<ActivitiesItem> mine = (List<ActivitiesItem>) post("getSchoolActivityList", new ActivitiesParser(), me, "pageSize", "20");
		assertEquals(1, mine.size());
		assertEquals("北京大学校友返校日", mine.get(0).getActivityTitle());
		post("pubSubSchool", new CommonParser(), me, "schoolName", "复旦大学");
		mine = (List<ActivitiesItem>) post("getSchoolActivityList", new ActivitiesParser(), me, "pageSize", "20");
		// After following Fudan the list also holds Fudan's activity, which is expected to come
		// first.
		assertEquals("复旦物理系读书会", mine.get(0).getActivityTitle());

		// A seed user looked up by phone number; both counts of 2 below depend on that user's
		// seeded data.
		User liMing = TestServer.user("13800000001");
		JSONObject joined = new JSONObject((String) post("getActivityJoinedList", RAW, liMing, "activityId", mine.get(1).getActivityId(), "pageSize", "25"));
		assertEquals("2", joined.getString("userJoinCount"));
		assertEquals(2, new JSONObject((String) post("getMyActivitysJoinedList", RAW, liMing, "pageSize", "25")).getJSONArray("activityList").length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendRequestAnsweredMakesBothFriends() {
		User a = register("钱多"), b = register("孙悦");
		// Passing null as the user and sending userId and a bogus token by hand forges a session,
		// which is expected to be answered with the expired-login message.
		assertEquals("登录已过期，请重新登录", post("sayHello", new CommonParser(), null, "userId", a.getUserId(), "token", "x", "friendUserId", b.getUserId()));
		post("sayHello", new CommonParser(), a, "friendUserId", b.getUserId(), "content", "交个朋友吧。");
		// The sender sees his own request with status 4 and the receiver sees it with status 1;
		// answerReq with status "1" then accepts it.
		assertEquals(4, ((List<NewFriend>) post("getNewFriendList", new NewFriendsParser(), a, "pageIndex", "1", "pageSize", "20")).get(0).getStatus());
		NewFriend req = ((List<NewFriend>) post("getNewFriendList", new NewFriendsParser(), b, "pageIndex", "1", "pageSize", "20")).get(0);
		assertEquals(1, req.getStatus());
		assertEquals("钱多", req.getReqUserName());
		assertEquals("200", ((Common) post("answerReq", new CommonParser(), b, "id", req.getId(), "status", "1")).getAck());
		// One answer is expected to make the friendship mutual: each user's friend list starts
		// with the other user.
		assertEquals(b.getUserId(), ((List<Friend>) post("getMyFriendsList", new FriendsListParser(), a)).get(0).getUserId());
		assertEquals(a.getUserId(), ((List<Friend>) post("getMyFriendsList", new FriendsListParser(), b)).get(0).getUserId());

		// a follows b, so a is expected to be b's first fan, and b's info as seen by a reports
		// friend, followed and a fan count of one.
		post("pubSubUser", new CommonParser(), a, "subUserId", b.getUserId());
		assertEquals(a.getUserId(), ((List<FollowUserItem>) post("getFansUserList", new FollowUserParser(), a, "targetUserId", b.getUserId(),
				"pageIndex", "1", "pageSize", "25")).get(0).getUserId());
		UserInfo info = (UserInfo) post("getUserInfo", new UserInfoParser(), a, "targetUserId", b.getUserId());
		assertEquals("1", info.getIsFriend());
		assertEquals("1", info.getIsFollowed());
		assertEquals("1", info.getFanCount());
	}

	@Test
	public void donationBySharingMovesTheOwnersWallet() throws Exception {
		User donor = register("李雷"), owner = register("韩梅梅");
		String circleId = circleOf(owner);
		// platType "0" fetches the share text; the donation itself is then recorded with platType
		// "3" and that same text.
		String text = (String) post("getDonateShareContent", new NewDonatedParser(), donor, "circleId", circleId, "platType", "0");
		assertTrue(text, text.contains("赞助"));
		assertEquals("200", ((Common) post("donateShareCircle", new CommonParser(), donor, "circleId", circleId, "shareContent", text, "platType", "3")).getAck());
		// The owner trying to donate to his own circle is expected to be refused with this
		// message.
		assertEquals("无法打赏给自己", post("donateShareCircle", new CommonParser(), owner, "circleId", circleId, "platType", "3"));

		MyWalletItem wallet = (MyWalletItem) post("getMyWalletList", new MyWalletParser(), owner, "pageIndex", "1", "pageSize", "20");
		// The newest wallet entry carries the reward. Since it is the owner's only income, total
		// and remaining income must both equal it, and so must the donor's donateIncome.
		String reward = wallet.getResultList().get(0).getRewardMoney();
		assertTrue(Float.parseFloat(reward) > 0);
		assertEquals(reward, wallet.getTotalIncome());
		assertEquals(reward, wallet.getRemainIncome());
		assertEquals("李雷", wallet.getResultList().get(0).getRewardsUserName());
		assertEquals(reward, ((MyWalletItem) post("getMyWalletList", new MyWalletParser(), donor, "pageIndex", "1", "pageSize", "20")).getDonateIncome());
		CircleDonateList donors = (CircleDonateList) post("getCircleDonatedList", new CircleDonateListParser(), owner, "circleId", circleId,
				"pageIndex", "1", "pageSize", "25");
		assertEquals("李雷", donors.getUserList().get(0).getUserName());
		// Withdrawing 5 is expected to be refused for insufficient balance, so the test relies on
		// a single sharing reward staying below 5.
		assertEquals("余额不足", post("applyWithDrawAlipay", new CommonParser(), owner, "realName", "韩梅梅", "money", "5", "alipayAcount", "hmm@example.com"));
	}

	@Test
	public void installingASponsorAppDonatesOnce() throws Exception {
		User donor = register("周扬"), owner = register("吴静");
		String circleId = circleOf(owner);
		// pageSize 200 fetches the sponsor list in one page, and the first app in it is used.
		String appId = ((AppVo) post("getDonateAppList", new DonateAppParser(), donor, "appType", "2", "appPlatform", "0", "circleId", circleId,
				"pageIndex", "1", "pageSize", "200")).getAppList().get(0).getAppId();
		assertTrue(((AppInfo) post("getAppDetail", new AppInfoParser(), donor, "appId", appId)).getDownloadUrl().endsWith(".apk"));
		// The install notice and the activation notice together are expected to yield exactly one
		// wallet entry of 0.5 for the owner.
		post("installAppNotice", new CommonParser(), donor, "appId", appId, "circleId", circleId);
		post("activiteAppNotice", new CommonParser(), donor, "appId", appId, "circleId", circleId);

		MyWalletItem wallet = (MyWalletItem) post("getMyWalletList", new MyWalletParser(), owner, "pageIndex", "1", "pageSize", "20");
		assertEquals("1", wallet.getInOutCount());
		assertEquals("0.5", wallet.getTotalIncome());
		JSONObject via = new JSONObject((String) post("getDonatedListByCircleUser", RAW, owner, "targetUserId", donor.getUserId(), "circleId", circleId));
		assertEquals(1, via.getJSONArray("appDonateList").length());
	}

	/** A circle of the user's own: a repost of a seed circle (the publish screen is missing). */
	private static String circleOf(User u) throws JSONException {
		// Reposts the first circle of the followed-schools feed, then returns the newest circle in
		// the user's own list, which the repost is expected to be; an empty feed makes
		// getJSONObject(0) throw.
		String seedCircle = new JSONObject((String) post("getFollowSchoolCircleList", RAW, u, "pageIndex", "1", "pageSize", "20"))
				.getJSONArray("circleList").getJSONObject(0).getString("id");
		post("repostCircle", new CommonParser(), u, "circleId", seedCircle, "content", "转发");
		return new JSONObject((String) post("getUserCircleList", RAW, u, "targetUserId", u.getUserId(), "pageIndex", "1", "pageSize", "25"))
				.getJSONArray("circleList").getJSONObject(0).getString("id");
	}

	/**
	 * Registers a user at Peking University with a unique "136" number and returns the logged-in
	 * User. The code must be requested first and is read back via Backend.smsCode. For example,
	 * nanoTime 987654321 with people at 3 gives 987654324 % 10^8 = 87654324, so the number is
	 * "13687654324".
	 */
	private static User register(String name) {
		String phone = "136" + String.format("%08d", (System.nanoTime() + people++) % 100000000);
		post("sendSmsCode", new CommonParser(), null, "phoneNum", phone);
		return (User) post("userReg", new UserParser(), null, "phoneNum", phone, "iphoneCode", Backend.smsCode(phone), "userName", name,
				"password", MD5Util.getMD5("secret1"), "schoolName", "北京大学");
	}

	/**
	 * Parser that returns the JSON text unchanged, for answers read with org.json.
	 */
	private static final BaseParser<Object> RAW = new BaseParser<Object>() {
		@Override
		public Object parseJSON(String json) {
			return json;
		}
	};

}
