/*
 * Runs the full app through the Start helper with a logged-in new user, then confirms the settings
 * screen's logout and checks the aftermath. The stored user id and auto-login must be cleared
 * while the account name stays in preferences. The main screen must finish and relaunch itself
 * with CLEAR_TOP, and the background service must be stopped and no longer authenticated.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.Start;
import net.drariria.TestServer;
import net.drariria.service.MainService;
import net.drariria.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/** Settings' 退出登录, confirmed: the login is cleared (the account kept), MainService is stopped and logs out of XMPP, the app starts over. */
	@Test
	public void exitConfirmedLogsOutAndStartsOver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.servers();
		String phone = TestServer.newUser("冯亮");
		TestServer.login(app, phone);
		MainActivity main = Start.launch();
		// Logout is only meaningful once the service has authenticated, so the test waits for that
		// first.
		waitFor(() -> Start.service.isAuthenticated());

		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.rl_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
		assertTrue(set.isFinishing());
		assertNull(Engine.getInstance().getUserId(app));
		assertFalse(Engine.getInstance().isAutoLogin(app));
		// The account is read straight from the user_info preferences to show that logout keeps it
		// for the next login.
		assertEquals(phone, PreferenceUtil.getPrefString(app, "user_info", 0, "user_account", null));
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Robolectric records the stop request without destroying the service, so Start.stop must
		// run before the authentication state is checked.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Start.stop(); // Android destroys the stopped service (and the finished activity)
		assertFalse(Start.service.isAuthenticated());
	}
}
