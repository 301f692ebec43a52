/*
 * Drives the password-reset screen under Robolectric against the test backend. The reset helper
 * fills the phone field and requests an SMS code. It reads the code the backend issued, submits it
 * or a one-character variant with a fixed new password, and returns the label of the result
 * dialog's finish button. The tests cover three cases: a correct reset, where the new password's
 * MD5 logs in and the screen closes; a wrong code, where the server message shows and the screen
 * stays; and an unregistered phone, which gets a toast and no code.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.UserParser;
import net.drariria.server.Backend;
import net.drariria.utils.MD5Util;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for a code for phone, then submits it (or a wrong one) and a new password; returns the text of the dialog's button. */
	private static String reset(Activity a, String phone, boolean wrongCode) {
		type(a, R.id.ed_moble_no, phone);
		Button getCode = (Button) a.findViewById(R.id.btn_verification_no);
		getCode.performClick();
		// The code is fetched from Backend only after the button turns disabled, which the test
		// takes as the sign that the request went out.
		waitFor(() -> !getCode.isEnabled());
		String code = Backend.smsCode(phone);
		// A wrong code keeps the first five characters and flips the sixth between '0' and '1', so
		// 123456 becomes 123450 and differs from the real code in exactly one place; this needs a
		// code of at least six characters.
		type(a, R.id.ed_verification_code, wrongCode ? code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0') : code);
		type(a, R.id.ed_pwd, "newpass8");
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);
		return ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish)).getText().toString();
	}

	@Test
	public void resetsWithSmsCodeAndNewPasswordLogsIn() {
		String phone = TestServer.newUser("周涛");
		Activity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		assertEquals(a.getString(R.string.reset_success), reset(a, phone, false));

		User u = (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("newpass8"));
		assertEquals("周涛", u.getUserName());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongCodeShowsServerMessageAndStays() {
		String phone = TestServer.newUser("吴迪");
		Activity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		assertEquals("验证码错误", reset(a, phone, true));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void unregisteredPhoneGetsNoCode() {
		Activity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(a, R.id.ed_moble_no, "13299999999");
		a.findViewById(R.id.btn_verification_no).performClick();
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.btn_verification_no).isEnabled());
	}
}
