/*
 * Checks the per-user list screens against the test backend; each is opened with a targetUserId
 * extra, except the joined-activities screen, which gets none. Shared helpers open a screen, wait
 * until a list holds an exact number of data rows and build one, read row texts, and click the
 * first data row to capture the started screen's intent. pkuActivity finds the seed homecoming
 * activity through getSchoolActivityList. Each test creates its data by backend calls, then
 * asserts the row text and the id passed on to the detail, profile or participants screen.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.ActivitiesItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.vo.CircleItem;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Me and profile lists: published, sponsored and joined activities, tipped and favourite circles, follows and fans. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivitiesTest {

	/**
	 * Builds the screen through its full lifecycle with target's id as the targetUserId extra.
	 */
	private static Activity open(Class<? extends Activity> screen, User target) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("targetUserId", target.getUserId());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Shorthand for a list that must hold exactly one data row, returning that row.
	 */
	private static View onlyRow(int listId, Activity a) {
		return row(listId, a, 1, 0);
	}

	/** Waits for the list to hold count rows and returns row i. */
	private static View row(int listId, Activity a, int count, int i) {
		final ListView list = (ListView) a.findViewById(listId);
		// The count excludes header and footer views, so the condition asks for an exact number of
		// data rows.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		// getView builds a detached row at header count plus i.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the list's first row (after the list header) and returns the screen it starts. */
	private static Intent clickFirst(int listId, Activity a, View row, Class<? extends Activity> next) {
		ListView list = (ListView) a.findViewById(listId);
		// The position is the first data row and 0 is passed as its id; the click only records the
		// started intent, which is then read from the shadow.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The follow or fans list of owner shows only listed, and its row opens listed's profile. */
	private static void listsUser(Class<? extends Activity> screen, User owner, User listed) {
		Activity a = open(screen, owner);
		// The follow and fans screens share this list id, so one helper checks either.
		View row = onlyRow(R.id.lv_my_follow_list, a);
		assertEquals(listed.getUserName(), text(row, R.id.follow_name));
		assertEquals(listed.getUserId(), clickFirst(R.id.lv_my_follow_list, a, row, UserInfoActivity.class).getStringExtra("targetUserId"));
	}

	private static ActivitiesItem pkuActivity(User as) {
		// Fetches up to 20 activities visible to the given user and returns the first with the
		// seed homecoming title; if none matches, the test fails with an AssertionError.
		for (Object o : (List<?>) post("getSchoolActivityList", new ActivitiesParser(), as, "pageSize", "20"))
			if (((ActivitiesItem) o).getActivityTitle().equals("北京大学校友返校日"))
				return (ActivitiesItem) o;
		throw new AssertionError("seed activity missing");
	}

	@Test
	public void publishedActivitiesOpenTheirDetail() {
		User group = TestServer.login(RuntimeEnvironment.getApplication(), "13800000004");
		Activity a = open(UserActivityListActivity.class, group);
		final ListView list = (ListView) a.findViewById(R.id.lv_activities_list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
		// The last data row's index is the count minus footers minus one.
		int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1; // the seed one is the oldest
		assertEquals("北京大学校友返校日", text(list.getAdapter().getView(last, null, list), R.id.tv_name));
		// performItemClick with a null view still reaches the item click listener; the started
		// intent must carry the seed activity's id.
		list.performItemClick(null, last, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GetActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pkuActivity(group).getActivityId(), detail.getStringExtra("activityId"));
	}

	@Test
	public void sponsoredActivityIsListed() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林森"));
		String activityId = pkuActivity(me).getActivityId();
		// The share text comes from getDonateShareContent and is sent back through
		// donateShareActivity, which puts the activity in the user's sponsored list.
		String text = (String) post("getDonateShareContent", new NewDonatedParser(), me, "activityId", activityId, "platType", "0");
		post("donateShareActivity", new CommonParser(), me, "activityId", activityId, "shareContent", text, "platType", "3");

		View row = onlyRow(R.id.lv_users_favs, open(UserDonateActivityListActivity.class, me));
		assertEquals("北京大学校友返校日", text(row, R.id.tvContent));
	}

	@Test
	public void tippedCircleIsListedAndOpens() throws Exception {
		User owner = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("江河"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("罗雨"));
		// The helper returns the circle id that the tapped row must pass on.
		String circleId = GetCrashApplyActivityTest.sharedCircle(owner, me, 1);

		Activity a = open(UserDonateCircleListActivity.class, me);
		View row = onlyRow(R.id.lv_users_favs, a);
		assertEquals("转发", text(row, R.id.tvContent));
		assertEquals(circleId, clickFirst(R.id.lv_users_favs, a, row, CirCleDetailActivity.class).getStringExtra("circleId"));
	}

	/** After A follows B (pubSubUser, as B's profile does), A's follow list shows B and B's fans list shows A; rows open the profile. */
	@Test
	public void followedUserAndFanAreListedAndOpenTheirProfile() {
		String bPhone = TestServer.newUser("高远");
		User b = TestServer.user(bPhone);
		User a = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("方圆"));
		post("pubSubUser", new CommonParser(), a, "subUserId", b.getUserId());
		listsUser(MyFollowUserListActivity.class, a, b);
		// Logging in as the followed user before opening the fans list makes that screen run under
		// the user it lists.
		TestServer.login(RuntimeEnvironment.getApplication(), bPhone);
		listsUser(OtherFollowMeUserListActivity.class, b, a);
	}

	/** 王芳's joined activities (the seed's joins) list the homecoming day; its row opens its participants, 王芳 among them. */
	@Test
	public void joinedActivityIsListedAndOpensItsParticipants() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), "13800000002");
		// With no targetUserId extra, the joined list belongs to the logged-in seed user.
		Activity a = Robolectric.buildActivity(MyActivitysJoinedListActivity.class).setup().get();
		View row = onlyRow(R.id.lv_activities_list, a);
		assertEquals("北京大学校友返校日", text(row, R.id.tvContent));
		Intent next = clickFirst(R.id.lv_activities_list, a, row, ActivityJoinedListactivtity.class);
		assertEquals(pkuActivity(me).getActivityId(), next.getStringExtra("activityId"));

		Activity joined = Robolectric.buildActivity(ActivityJoinedListactivtity.class, next).setup().get();
		// Each row() call waits for both participant rows, and indexes 0 and 1 fix their order.
		assertEquals("王芳", text(row(R.id.lv_activities_list, joined, 2, 0), R.id.tvName)); // the latest join first
		assertEquals("李明", text(row(R.id.lv_activities_list, joined, 2, 1), R.id.tvName));
	}

	/** A circle the user favourited (favCircle, as the post's detail does) is in their favourites and its row opens the post. */
	@Test
	public void favouriteCircleIsListedAndOpensThePost() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("唐宁"));
		User liMing = TestServer.user("13800000001");
		// The first of the seed user's circles, fetched through the backend, is the one to
		// favourite.
		CircleItem circle = (CircleItem) ((List<?>) post("getUserCircleList", new CircleParser(), liMing, "targetUserId", liMing.getUserId(),
				"pageSize", "10")).get(0);
		post("favCircle", new CommonParser(), me, "circleId", circle.getId());

		Activity a = open(UserFavListActivity.class, me);
		View row = onlyRow(R.id.lv_users_favs, a);
		assertEquals("李明", text(row, R.id.tvUserName));
		assertEquals(circle.getId(), clickFirst(R.id.lv_users_favs, a, row, CirCleDetailActivity.class).getStringExtra("circleId"));
	}
}
