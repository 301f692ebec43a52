/*
 * Checks the schoolmates-by-year screen for a seed account. After the initial load for the current
 * year, picking the 2016 entry must list exactly one schoolmate, whose row opens the profile
 * screen.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchoolFellowActivityTest {

	/** Picking a class year lists that year's schoolmates (SameSessionFellowAdapter rows); a tap opens the profile. */
	@Test
	public void pickedYearListsItsSchoolmates() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		final Activity a = Robolectric.buildActivity(SchoolFellowActivity.class).setup().get();
		// The first load must finish before a year is picked.
		waitFor(() -> ((BaseActivity) a).progressDialog == null); // this year's list, empty
		final ListView fellows = (ListView) a.findViewById(R.id.lv_newfriendslist);
		ListView years = (ListView) a.findViewById(R.id.lv_school_time);
		// The year list is taken to run from the current year downward, so 2016 sits at the
		// current year minus 2016; in 2019, for example, that is position 3.
		int pos = Calendar.getInstance().get(Calendar.YEAR) - 2016;
		assertEquals("2016届", years.getAdapter().getItem(pos));
		years.performItemClick(null, pos, pos);
		waitFor(() -> fellows.getAdapter().getCount() - fellows.getHeaderViewsCount() - fellows.getFooterViewsCount() == 1);

		View row = fellows.getAdapter().getView(fellows.getHeaderViewsCount(), null, fellows);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		row.performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
	}
}
