/*
 * Drives LoginActivity against the started Backend with the seed account 13800000001 and password
 * 123456. It then checks that the screen finished, that the next started activity is MainActivity,
 * and that user_pwd holds the password's MD5 rather than the typed text.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.server.Backend;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login from the login screen, as the seed user 李明. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logsInAndKeepsOnlyThePasswordsMD5() {
		Backend.start();
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ed_account)).setText("13800000001");
		((EditText) a.findViewById(R.id.ed_pwd)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// waitFor keeps idling the main looper so the login answer can be handled and the activity
		// can finish; it fails after 15 s.
		waitFor(a::isFinishing);

		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MD5Util.getMD5("123456"), PreferenceUtil.getPrefString(a, "user_info", 0, "user_pwd", null));
	}
}
