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
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Me lists joined to existing adapters: published activities, sponsored activities, tipped circles (opened with targetUserId). */
@RunWith(RobolectricTestRunner.class)
public class UserListActivitiesTest {

	private static Activity open(Class<? extends Activity> screen, User target) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("targetUserId", target.getUserId());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static View onlyRow(int listId, Activity a) {
		final ListView list = (ListView) a.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ActivitiesItem pkuActivity(User as) {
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
		int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1; // the seed one is the oldest
		assertEquals("北京大学校友返校日", text(list.getAdapter().getView(last, null, list), R.id.tv_name));
		list.performItemClick(null, last, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GetActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pkuActivity(group).getActivityId(), detail.getStringExtra("activityId"));
	}

	@Test
	public void sponsoredActivityIsListed() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林森"));
		String activityId = pkuActivity(me).getActivityId();
		String text = (String) post("getDonateShareContent", new NewDonatedParser(), me, "activityId", activityId, "platType", "0");
		post("donateShareActivity", new CommonParser(), me, "activityId", activityId, "shareContent", text, "platType", "3");

		View row = onlyRow(R.id.lv_users_favs, open(UserDonateActivityListActivity.class, me));
		assertEquals("北京大学校友返校日", text(row, R.id.tvContent));
	}

	@Test
	public void tippedCircleIsListedAndOpens() throws Exception {
		User owner = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("江河"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("罗雨"));
		String circleId = GetCrashApplyActivityTest.sharedCircle(owner, me, 1);

		Activity a = open(UserDonateCircleListActivity.class, me);
		View row = onlyRow(R.id.lv_users_favs, a);
		assertEquals("转发", text(row, R.id.tvContent));
		((ListView) a.findViewById(R.id.lv_users_favs)).performItemClick(row, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CirCleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(circleId, detail.getStringExtra("circleId"));
	}
}
