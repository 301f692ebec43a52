/*
 * Tests two of the home tab's child pages inside a running MainActivity. One test checks that the
 * HomeTabThreeFragment activity list stays empty until its tab is clicked, and that the click
 * recolors the tab labels. The other donates on a seeded post, clicks the donor's row in the
 * HomeTabOneFragment feed, and checks the DynamicDonateActivity it opens.
 */
package net.drariria.fragment;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.DynamicDonateActivity;
import net.drariria.activity.MainActivity;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.vo.CircleItem;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MainActivity's home tab (HomeFragment): four pages, the 校园活动 page loading only once it is chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeFragmentTest {

	/**
	 * The looper is advanced by 20 ms before each search, so every poll also lets queued UI work
	 * run; that is what lets it serve as a waitFor condition.
	 */
	private static boolean shows(View v, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		ArrayList<View> found = new ArrayList<View>();
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void campusActivitiesLoadWhenTheirTabIsChosen() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("韩梅"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		View activities = null;
		ListView circles = null;
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (f instanceof HomeTabThreeFragment)
				activities = f.getView().findViewById(R.id.lv_activities);
			if (f instanceof HomeTabTwoFragment)
				circles = (ListView) f.getView().findViewById(R.id.lv_dynamic);
		}
		// New locals are needed because lambdas capture only effectively final variables, and the
		// loop reassigns the originals.
		View list = activities;
		ListView schoolCircle = circles;
		TextView tab = (TextView) home.getView().findViewById(R.id.tvHomeTab3);
		// The label's color before any click serves as the unselected color in the final check.
		int unselected = tab.getCurrentTextColor();
		// the other pages have loaded (校友圈 lists the school's posts); the activities haven't been asked for
		waitFor(() -> schoolCircle.getAdapter().getCount() > 2);
		// The title is missing at this point, showing the activities were not loaded with the
		// other pages.
		assertTrue(!shows(list, "北京大学校友返校日"));

		home.getView().findViewById(R.id.rlHomeTab3).performClick();
		// The activity row shows the title with a 主题： prefix, so the wait looks for that longer
		// text.
		waitFor(() -> shows(list, "主题：北京大学校友返校日"));
		assertEquals(a.getResources().getColor(R.color.home_tab_text_selected_color), tab.getCurrentTextColor());
		assertEquals(unselected, ((TextView) home.getView().findViewById(R.id.tvHomeTab1)).getCurrentTextColor());
	}

	/** A row of 今日动态 (HomeTabOneFragment) opens the sponsors' ads through which that donation was made. */
	@Test
	public void aDonationRowOfTodayShowsItsSponsorsAds() {
		User donor = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("蒋欣"));
		CircleItem seed = null;
		// The seeded post mentioning 未名湖 is searched for in a page of up to 100; the last match is
		// kept.
		for (Object o : (List<?>) post("getCircleList", new CircleParser(), donor, "pageIndex", "1", "pageSize", "100"))
			if (((CircleItem) o).getTopicContent().contains("未名湖"))
				seed = (CircleItem) o;
		post("donateShareCircle", new CommonParser(), donor, "circleId", seed.getId(), "platType", "3");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		View today = null;
		for (Fragment f : home.getChildFragmentManager().getFragments())
			if (f instanceof HomeTabOneFragment)
				today = f.getView().findViewById(R.id.lv_dynamic);
		View list = today;
		// Waits until the feed shows the donor's name, which appears because of the donation just
		// made.
		waitFor(() -> shows(list, "蒋欣"));
		ArrayList<View> rows = new ArrayList<View>();
		list.findViewsWithText(rows, "蒋欣", View.FIND_VIEWS_WITH_TEXT);
		View row = rows.get(0);
		// The matching text view sits inside the row, so parents are climbed until the list's
		// direct child, the view that takes the click, is reached.
		while (row.getParent() != list)
			row = (View) row.getParent();
		row.performClick();

		// The click only records the intent; DynamicDonateActivity is built from it here.
		Intent intent = shadowOf(a).getNextStartedActivity();
		DynamicDonateActivity ads = Robolectric.buildActivity(DynamicDonateActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals("点看过的广告", ((TextView) ads.findViewById(R.id.tv_desc)).getText().toString());
		// One grid child means one ad is shown for this donation.
		assertEquals(1, ((GridView) ads.findViewById(R.id.gv_list)).getChildCount());
	}
}
