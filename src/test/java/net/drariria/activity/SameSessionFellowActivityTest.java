/*
 * Checks the class-year fellows list reached from the main screen's contacts tab. A seed account
 * logs in and a new user is moved into the same entrance year. The list must then contain exactly
 * that user, whose row opens the profile screen with their id.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.CommonParser;
import net.drariria.view.MyTabWidget;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SameSessionFellowActivityTest {

	/** Contacts' 同届校友 lists the users of my school and class year (2015届, not 王芳's 2016届); a row opens the profile. */
	@Test
	public void listsMySchoolsUsersOfMyYearAndOpensTheirProfile() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001"); // 李明, 2015届
		User fellow = TestServer.user(TestServer.newUser("周敏"));
		// The entrance time places the new user in the logged-in seed user's class year.
		post("modifyUserInfo", new CommonParser(), fellow, "entranceTime", "1317427200"); // 2011-10-01
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MyTabWidget) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rlSameSessionFellow).performClick();
		// The click only records the intent, so the next screen is built from it by hand and gets
		// the same extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		SameSessionFellowActivity a = Robolectric.buildActivity(SameSessionFellowActivity.class, next).setup().get();
		waitFor(() -> a.progressDialog == null);

		ListView fellows = (ListView) a.findViewById(R.id.lv_newfriendslist);
		// Header and footer views are subtracted so only data rows count.
		assertEquals(1, fellows.getAdapter().getCount() - fellows.getHeaderViewsCount() - fellows.getFooterViewsCount());
		View row = fellows.getAdapter().getView(fellows.getHeaderViewsCount(), null, fellows);
		assertEquals("周敏", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		row.performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(fellow.getUserId(), profile.getStringExtra("targetUserId"));
	}
}
