/*
 * Checks the school activities list for a newly created user. Once rows load, every title is
 * scanned to make sure another school's activity is absent and to find the seed school's
 * homecoming activity. That row must show its title, place, dated start and end labels and a
 * visible background, and a click on it must open the detail screen with its id.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.ActivitiesItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchoolSportActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A 北大 alumnus sees 北大's activity with place and dates; a tap opens its detail. */
	@Test
	public void listsTheSchoolsActivitiesAndOpensOne() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("周航"));
		Activity a = Robolectric.buildActivity(SchoolSportActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_school_sport_list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);

		int pos = -1;
		// The loop walks only data rows, from the first after the headers to the last before the
		// footers; pos stays -1 if the homecoming title is absent.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String title = ((ActivitiesItem) list.getAdapter().getItem(i)).getActivityTitle();
			assertTrue(title, !title.equals("复旦物理系读书会")); // another school's
			if (title.equals("北京大学校友返校日"))
				pos = i;
		}
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("北京大学校友返校日", text(row, R.id.sport_name));
		assertEquals("地点：北京大学百周年纪念讲堂", text(row, R.id.sport_address));
		// Dates must have the yyyy-MM-dd shape after the label; the message argument shows the
		// actual text on failure.
		assertTrue(text(row, R.id.sport_start_date), text(row, R.id.sport_start_date).matches("开始：\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(row, R.id.sport_end_date), text(row, R.id.sport_end_date).matches("结束：\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sport_bg).getVisibility());

		row.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GetActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((ActivitiesItem) list.getAdapter().getItem(pos)).getActivityId(), detail.getStringExtra("activityId"));
	}
}
