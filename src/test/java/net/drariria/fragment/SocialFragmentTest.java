package net.drariria.fragment;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.AppDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DonateAppFragment's app tabs (SocialFragment, ToolFragment, GameFragment with AppListAdapter) and its ad pager.
 * Nothing in the app creates DonateAppFragment; here a plain FragmentActivity hosts it, started for a circle.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

	private static ListView appList(DonateAppFragment donate, Class<?> tab) {
		for (Fragment f : donate.getChildFragmentManager().getFragments())
			if (tab.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.lv_applist);
		throw new AssertionError("no " + tab.getSimpleName());
	}

	@Test
	public void tabsListTheAppsOfTheirTypeAndOpenTheDetailForTheCircle() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("钟声"));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("circleId", "10016");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, start).setup().get();
		DonateAppFragment donate = new DonateAppFragment();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, donate).commit();
		a.getSupportFragmentManager().executePendingTransactions();

		// the seed's three ads, four to a page, in the pager that FollowSchoolCircleAdapter's MyPagerAdapter drives
		ViewPager ads = (ViewPager) donate.getView().findViewById(R.id.adViewPager);
		waitFor(() -> ads.getAdapter() != null);
		assertEquals(4, ads.getAdapter().getCount());
		assertEquals(3, ((GridView) ads.getChildAt(0)).getAdapter().getCount());

		// 社交 (appType 1) is shown first: the seed has no social app
		assertEquals(0, appList(donate, SocialFragment.class).getAdapter().getCount());

		donate.getView().findViewById(R.id.llTool).performClick();
		waitFor(() -> appList(donate, ToolFragment.class).getAdapter().getCount() == 2);
		ListView tools = appList(donate, ToolFragment.class);
		View row = tools.getAdapter().getView(1, null, tools);
		assertEquals(((net.drariria.model.App) tools.getAdapter().getItem(1)).getAppName(),
				((TextView) row.findViewById(R.id.appName)).getText().toString());
		tools.performItemClick(row, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10016", detail.getStringExtra("circleId"));
		assertEquals(((net.drariria.model.App) tools.getAdapter().getItem(1)).getAppId(), detail.getStringExtra("appId"));
	}
}
