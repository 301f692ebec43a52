package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.UserInfoParser;
import net.drariria.parser.UserParser;
import net.drariria.server.Backend;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.User;
import net.drariria.vo.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal registration from the login screen: selector, SMS code, the form with its school picker and date. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/** Clicks id on from and starts the screen it asked for, as Android would. */
	private static Activity next(Activity from, int id) throws ClassNotFoundException {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Goes from the login screen to the submitted form for phone (at school, 复旦大学, entered 2015-09-01), with its code or a wrong one. */
	private static Activity register(String phone, boolean wrongCode) throws ClassNotFoundException {
		Backend.start();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity code = next(next(login, R.id.tv_to_regist), R.id.selectAtSchool);
		type(code, R.id.ed_moble_no, phone);
		code.findViewById(R.id.btn_verification_no).performClick();
		waitFor(() -> !code.findViewById(R.id.btn_verification_no).isEnabled());
		String sms = Backend.smsCode(phone);
		type(code, R.id.ed_verification_code, wrongCode ? sms.substring(0, 5) + (sms.charAt(5) == '0' ? '1' : '0') : sms);
		Activity form = next(code, R.id.btn_submit);
		type(form, R.id.et_user_name, "蒋欣");
		type(form, R.id.ed_pwd, "regpass9");

		form.findViewById(R.id.et_school_name).performClick();
		IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		Activity choice = Robolectric.buildActivity(ChoiceSchoolActivity.class, asked.intent).setup().get();
		type(choice, R.id.etSearchSchool, "复旦");
		ListView schools = (ListView) choice.findViewById(R.id.lv_school);
		waitFor(() -> schools.getAdapter().getCount() > 0);
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		shadowOf(form).receiveResult(asked.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

		form.findViewById(R.id.graduation_school_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2015, 8, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) form.findViewById(R.id.graduation_school_time)).length() > 0);
		form.findViewById(R.id.btn_submit).performClick();
		return form;
	}

	/** A new user registers with the SMS code, is kept logged in and sent to the main screen; the password logs in. */
	@Test
	public void registersWithSmsCodeAndIsLoggedIn() throws ClassNotFoundException {
		String phone = "13712345678";
		Activity form = register(phone, false);
		waitFor(form::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		User u = (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5("regpass9"));
		assertEquals("蒋欣", u.getUserName());
		assertEquals("复旦大学", u.getSchoolName());
		// the login the app keeps is the new user's and the backend takes it
		User kept = new User();
		kept.setUserId(Engine.getInstance().getUserId(form));
		kept.setToken(Engine.getInstance().getLoginToken(form));
		assertEquals(u.getUserId(), kept.getUserId());
		assertNotNull(kept.getToken());
		assertEquals(MD5Util.getMD5("regpass9"), PreferenceUtil.getPrefString(form, "user_info", 0, "user_pwd", null));
		UserInfo info = (UserInfo) post("getUserInfo", new UserInfoParser(), kept, "targetUserId", kept.getUserId());
		assertEquals("2015-09-01", new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.getEntranceTime() * 1000)));
	}

	/** A wrong SMS code: the server's message is shown and the form stays. */
	@Test
	public void wrongCodeShowsServerMessageAndStays() throws ClassNotFoundException {
		Activity form = register("13712345679", true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertNull(Engine.getInstance().getUserId(form));
	}
}
