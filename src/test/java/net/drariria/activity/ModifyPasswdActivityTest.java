/*
 * Fills ModifyPasswdActivity's three fields and clicks submit, for a freshly registered user
 * logged in with 123456. The success path checks the stored MD5, a direct backend login with the
 * new password, and that the finish button closes the screen. A wrong current password must show
 * the backend's own message. A mismatched repeat must be refused locally, with no dialog shown.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.UserParser;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswdActivityTest {

	/**
	 * Returns right after the click without waiting, so callers poll for whatever the submit
	 * produces.
	 */
	private static Activity submit(String current, String newPwd, String repeat) {
		Activity a = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_current_pwd)).setText(current);
		((EditText) a.findViewById(R.id.et_new_pwd)).setText(newPwd);
		((EditText) a.findViewById(R.id.et_new_pwd_repeat)).setText(repeat);
		a.findViewById(R.id.btnSubmit).performClick();
		return a;
	}

	@Test
	public void changesPasswordAndNewOneLogsIn() {
		String phone = TestServer.newUser("赵雷");
		TestServer.login(RuntimeEnvironment.getApplication(), phone);
		Activity a = submit("123456", "abcdef7", "abcdef7");
		// A dialog with btn_finish is the sign that the backend accepted the change.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);

		assertEquals(MD5Util.getMD5("abcdef7"), PreferenceUtil.getPrefString(a, "user_info", 0, "user_pwd", null));
		// Logging in directly proves the backend holds the new password, not only the app's
		// preferences.
		User u = (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("abcdef7"));
		assertEquals("赵雷", u.getUserName());
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.btn_finish).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongCurrentPasswordShowsServerMessage() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("钱多"));
		submit("654321", "abcdef7", "abcdef7");
		// The toast appears only after the backend answers, hence the wait.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void differentRepeatIsRefusedBeforeAnyCall() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("孙悦"));
		submit("123456", "abcdef7", "abcdef8");
		// Checked immediately with no waitFor: the mismatch is refused at the click itself, and no
		// dialog is ever shown.
		assertEquals("新密码两次不一致", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
