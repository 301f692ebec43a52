/*
 * Exercises the activity detail screen under Robolectric against the test backend reached through
 * TestServer.post. Most tests build their data through the backend first. newUser registers an
 * account by phone, and publishedBy has that account publish an activity a week ahead and looks
 * its id up again. Another user then logs in, and open starts the screen and waits until the title
 * is filled or the screen is closing. Results are checked on the screen and also by querying the
 * backend again with the RAW parser.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.ActivitiesItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.parser.BaseParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.UserParser;
import net.drariria.utils.MD5Util;
import net.drariria.server.Backend;
import net.drariria.vo.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetActivityDetailActivityTest {

	/** The raw answer of an endpoint, as a JSON object. */
	static final BaseParser<Object> RAW = new BaseParser<Object>() {
		@Override
		public Object parseJSON(String json) {
			// Returns the whole answer as a JSON object, so tests can read any field without a
			// dedicated parser.
			return JSON.parseObject(json);
		}
	};

	/** Registers a new user of 清华大学 (a school no seed user is of, so that what it publishes stays out of others' lists); returns the phone. */
	static String newUser(String name) {
		// The phone is 136 followed by the low eight decimal digits of nanoTime, zero-padded: a
		// nanoTime of 5000001234 gives 1234, then 00001234, so the phone is 13600001234.
		String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
		// Registration needs the code that sendSmsCode produces; Backend.smsCode supplies it for
		// this phone, so no SMS is involved.
		post("sendSmsCode", new CommonParser(), null, "phoneNum", phone);
		// The password is sent as the MD5 hash of 123456, and each user registered here shares
		// that password.
		post("userReg", new UserParser(), null, "phoneNum", phone, "iphoneCode", Backend.smsCode(phone), "userName", name,
				"password", MD5Util.getMD5("123456"), "schoolName", "清华大学");
		return phone;
	}

	/** The user of that phone publishes an activity through the backend; returns its id. */
	static String publishedBy(String phone, String title) {
		User owner = TestServer.user(phone);
		// Start is one week (604800 seconds) after now in Unix seconds, and finish is 3600 seconds
		// later, so the activity lies in the future.
		long start = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
		post("publishActivity", RAW, owner, "activityTitle", title, "activityContent", title + "，欢迎大家来",
				"activityPlace", "未名湖", "startTime", String.valueOf(start), "finishTime", String.valueOf(start + 3600), "planMoney", "500",
				"thanksWay", "合影留念");
		// The id is taken from entry 0 of the owner's activity list; each owner here is freshly
		// registered and publishes once, so entry 0 is this activity.
		return ((JSONObject) post("getUserActivityList", RAW, owner, "targetUserId", owner.getUserId())).getJSONArray("activityList")
				.getJSONObject(0).getString("id");
	}

	static Activity open(String activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetActivityDetailActivity.class).putExtra("activityId", activityId);
		final Activity a = Robolectric.buildActivity(GetActivityDetailActivity.class, intent).setup().get();
		// Returns either a loaded screen or one closing on an error;
		// unknownActivityClosesWithTheMessage relies on the second case.
		waitFor(() -> text(a, R.id.tvActivityTitle).length() > 0 || a.isFinishing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int comments(ListView list) {
		// The adapter count includes header and footer views, so they are subtracted to leave only
		// comment rows; an empty wall gives 0.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** From the home list's item to its detail: the seed's 北大 activity, its place, time and who joined. */
	@Test
	public void showsTheActivityOpenedFromTheList() {
		// A seed user logs in, and the seed activity is found by title among up to 100 entries of
		// their school's list.
		User me = TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		@SuppressWarnings("unchecked")
		List<ActivitiesItem> list = (List<ActivitiesItem>) post("getSchoolActivityList",
				new ActivitiesParser(), me, "pageSize", "100");
		String id = null;
		// If several items share the title, the last one wins; if none matches, id stays null.
		for (ActivitiesItem item : list)
			if (item.getActivityTitle().equals("北京大学校友返校日"))
				id = item.getActivityId();
		Activity a = open(id);

		assertEquals("活动详情", text(a, R.id.title_tv));
		assertEquals("北京大学校友返校日", text(a, R.id.tvActivityTitle));
		assertTrue(text(a, R.id.tvActivityDate), text(a, R.id.tvActivityDate).startsWith("北大校友会  发布于 "));
		assertEquals("活动地点：北京大学百周年纪念讲堂", text(a, R.id.tvActivityAdr));
		assertTrue(text(a, R.id.tvStartTime), text(a, R.id.tvStartTime).matches("活动时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 至 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(text(a, R.id.tvJoinActivityCount).matches("已报名\\d+人"));
		assertEquals(View.GONE, a.findViewById(R.id.tvPlanMoney).getVisibility()); // the seed asks for no money
		assertEquals("已报名", text(a, R.id.btnVisited)); // 李明 joined it in the seed
		assertFalse(a.findViewById(R.id.btnVisited).isEnabled());
		assertEquals(1, ((GridView) a.findViewById(R.id.myGridview)).getAdapter().getCount());
	}

	/** A comment goes to the backend and shows on the activity's message wall with its writer. */
	@Test
	public void commentShowsOnTheMessageWall() {
		// The publisher is registered with newUser, and a different new user then logs in and
		// opens the activity.
		String id = publishedBy(newUser("吴桐"), "读书分享会");
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("郑好"));
		Activity a = open(id);
		final ListView list = (ListView) a.findViewById(R.id.lv_activity_detail);
		// A freshly published activity has no comments yet, and its planned money and thanks line
		// are shown.
		assertEquals(0, comments(list));
		assertEquals("计划筹款：500元", text(a, R.id.tvPlanMoney));
		assertEquals("答谢方式：合影留念", text(a, R.id.tvThanksWay));

		((EditText) a.findViewById(R.id.messageInput)).setText("我带两本书来");
		a.findViewById(R.id.messageSendBtn).performClick();
		// Sending goes to the backend, so the test waits until exactly one comment row is in the
		// adapter.
		waitFor(() -> comments(list) == 1);

		// The row is built straight from the adapter at the first position after the headers
		// instead of being read from the screen's children.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("郑好", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("我带两本书来", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("今天", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
		// After a successful send the input box is emptied.
		assertEquals("", text(a, R.id.messageInput));
	}

	/** Joining: the button turns to 已报名, the count grows, and the joined list the count opens shows the user. */
	@Test
	public void joiningShowsInTheJoinedList() {
		String id = publishedBy(newUser("冯远"), "香山徒步");
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("陈晨"));
		final Activity a = open(id);
		// A fresh activity starts at zero joins; the click sends the join, and the test waits for
		// the label to change.
		assertEquals("已报名0人", text(a, R.id.tvJoinActivityCount));

		a.findViewById(R.id.btnVisited).performClick();
		waitFor(() -> text(a, R.id.btnVisited).equals("已报名"));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.btnVisited).isEnabled());
		assertEquals("已报名1人", text(a, R.id.tvJoinActivityCount));

		a.findViewById(R.id.tvJoinActivityCount).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds the
		// joined-list screen itself from that intent.
		Intent joined = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityJoinedListactivtity.class.getName(), joined.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(ActivityJoinedListactivtity.class, joined).setup().get();
		waitFor(() -> text(list, R.id.tvsum).length() > 0);
		assertEquals("已报名1人", text(list, R.id.tvsum));
	}

	/** Donating: the sponsor's share text goes to the donate screen, which shows it; sharing it to WeChat Moments donates. */
	@Test
	public void donatingThroughWechatMomentsWithTheSponsorText() {
		final String id = publishedBy(newUser("褚明"), "校友篮球赛");
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("卫东"));
		Activity a = open(id);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnDonate).getVisibility());

		a.findViewById(R.id.btnDonate).performClick();
		final ShadowActivity shadow = shadowOf(a);
		// The intent appears only after a delay, so the test peeks until it exists and then takes
		// it with getNextStartedActivity.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent donate = shadow.getNextStartedActivity();
		assertEquals(NewDonatedActivity.class.getName(), donate.getComponent().getClassName());
		// The intent carries type 0, the activity id, the activity info and share text naming the
		// activity inside 《》.
		assertEquals(0, donate.getIntExtra("type", -1));
		assertEquals(id, donate.getStringExtra("activityId"));
		assertNotNull(donate.getSerializableExtra("ActivityInfo"));
		assertTrue(donate.getStringExtra("shareContent"), donate.getStringExtra("shareContent").contains("《校友篮球赛》"));

		Activity d = Robolectric.buildActivity(NewDonatedActivity.class, donate).setup().get();
		// The donate screen shows the share text it was given unchanged.
		assertEquals(donate.getStringExtra("shareContent"), text(d, R.id.share_content));
		d.findViewById(R.id.ll_share_wechat).performClick();
		// The share click ends with the donate screen finishing; the backend then reports one
		// donor for the activity.
		waitFor(d::isFinishing);
		assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((JSONObject) post("getActivityDonatedList", RAW, me, "activityId", id)).getString("userDonateCount"));
	}

	/** One's own activity offers no donate button (the backend refuses it too). */
	@Test
	public void ownActivityHasNoDonateButton() {
		// The same phone publishes and then logs in, so the viewer owns the activity.
		String phone = newUser("蒋峰");
		String id = publishedBy(phone, "我的活动");
		TestServer.login(RuntimeEnvironment.getApplication(), phone);
		Activity a = open(id);
		assertEquals(View.GONE, a.findViewById(R.id.btnDonate).getVisibility());
		assertEquals("我要报名", text(a, R.id.btnVisited));
	}

	/** A guest may read the activity; joining asks for a login first and sends nothing. */
	@Test
	public void guestIsAskedToLogInBeforeJoining() {
		String id = publishedBy(newUser("沈静"), "毕业晚会");
		// No login happens in this test before the screen opens.
		Activity a = open(id);
		assertEquals("毕业晚会", text(a, R.id.tvActivityTitle));
		a.findViewById(R.id.btnVisited).performClick();
		// The join click shows a dialog with a login button, and the backend, queried with no
		// user, still reports zero joins.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));
		assertEquals("0", ((JSONObject) post("getActivityInfo", RAW, null, "activityId", id)).getJSONObject("activityInfo")
				.getString("joinActivityCount"));
	}

	/** An empty comment is refused on the screen. */
	@Test
	public void emptyCommentIsRefused() {
		String id = publishedBy(newUser("韩梅"), "合唱排练");
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("杨柳"));
		Activity a = open(id);
		((EditText) a.findViewById(R.id.messageInput)).setText("   ");
		a.findViewById(R.id.messageSendBtn).performClick();
		// Whitespace-only input counts as empty; the toast is checked right after the click with
		// no wait, and the input keeps what was typed.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("   ", text(a, R.id.messageInput));
	}

	/** An id the backend doesn't know: its message, and the screen closes. */
	@Test
	public void unknownActivityClosesWithTheMessage() {
		// open returns once the screen is finishing, so both the finishing state and the toast are
		// asserted at once.
		Activity a = open("999999");
		assertTrue(a.isFinishing());
		assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
	}
}
