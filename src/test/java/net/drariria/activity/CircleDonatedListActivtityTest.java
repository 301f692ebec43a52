/*
 * Checks that the circle donor list screen names the user who donated by sharing and shows the
 * donor count. The donor logs in first and the circle owner logs in last, and that is the order
 * the test relies on. The circle comes from GetCrashApplyActivityTest.sharedCircle. The screen is
 * then opened with the circle id and polled until the list shows the donor.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.vo.User;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleDonatedListActivtityTest {

	@Test
	public void circlesDonorListShowsWhoDonatedBySharing() throws JSONException {
		User donor = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("邓超"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("孙俪"));
		// One share by the donor makes one donation, so the count asserted below is 1.
		String circleId = GetCrashApplyActivityTest.sharedCircle(me, donor, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDonatedListActivtity.class).putExtra("circleId", circleId);
		Activity a = Robolectric.buildActivity(CircleDonatedListActivtity.class, intent).setup().get();

		ArrayList<View> found = new ArrayList<View>();
		// The list fills asynchronously, so waitFor gets a condition that clears found and
		// searches again on each call; matches from an earlier try never count.
		waitFor(() -> {
			found.clear();
			a.findViewById(R.id.lv_activities_list).findViewsWithText(found, "邓超", View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		assertEquals("已经打赏1人", ((TextView) a.findViewById(R.id.tvsum)).getText().toString());
	}
}
