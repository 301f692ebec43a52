package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.UserInfoParser;
import net.drariria.vo.User;
import net.drariria.vo.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** My profile (MeActivity, opened from the main screen's avatar) and the screens it opens for a result. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	/** Starts the screen that parent asked for, as Android would. */
	private static Activity child(Intent intent) throws ClassNotFoundException {
		// The child is built with the parent's intent so it reads the same extras. asSubclass
		// throws if the named class is not an Activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** A click on opener starts an editor for a result: types text into its field, saves with save, and hands its result back. */
	private static void edit(Activity parent, int opener, int field, String text, int save) throws ClassNotFoundException {
		parent.findViewById(opener).performClick();
		// This is null if the click started nothing for a result, and the next line would then
		// fail.
		IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
		Activity editor = child(asked.intent);
		((EditText) editor.findViewById(field)).setText(text);
		editor.findViewById(save).performClick();
		// The editor sets its result on save, but may finish only after a server call, so this
		// waits.
		waitFor(editor::isFinishing);
		// The result is handed back with the request's own intent, as the parent's result handler
		// would get it.
		shadowOf(parent).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static Activity me(User user) throws ClassNotFoundException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user_img).performClick();
		Activity me = child(shadowOf(main).getNextStartedActivity());
		// A person's id shows in one field and an organisation's in another, so either one
		// matching means the profile has loaded.
		waitFor(() -> user.getUserId().equals(text(me, R.id.tvUserId)) || user.getUserId().equals(text(me, R.id.tvGroupUserId)));
		return me;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A new user (no avatar yet) reaches Me from the avatar, writes the unit introduction, and others read it on the profile. */
	@Test
	public void aNewUserWritesTheUnitIntroductionThatOthersRead() throws ClassNotFoundException {
		User user = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("周翔"));
		Activity me = me(user);
		edit(me, R.id.rl_company, R.id.edCompanyDes, "北大出版社编辑部", R.id.right_img);
		// The introduction is checked on the server, not only on the screen.
		assertEquals("北大出版社编辑部", ((UserInfo) post("getUserInfo", new UserInfoParser(), user, "targetUserId", user.getUserId())).getCompanyDes());

		// Logs in as a different existing account, so the profile below is viewed as someone
		// else's.
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("targetUserId", user.getUserId());
		Activity a = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
		waitFor(() -> "周翔".equals(text(a, R.id.tvUserName)));
		a.findViewById(R.id.rl_company).performClick();
		Activity unit = child(shadowOf(a).getNextStartedActivity());
		// The screen puts two spaces before the introduction.
		assertEquals("  北大出版社编辑部", text(unit, R.id.companyDes));
		assertEquals(View.GONE, unit.findViewById(R.id.right_txt).getVisibility()); // no 编辑 on another's introduction
	}

	/** The introduction screen's own editor: what it saved shows when it closes. */
	@Test
	public void theIntroductionShowsWhatItsEditorSaved() throws ClassNotFoundException {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("吕方"));
		// The introduction starts empty, so the text shown at the end can only come from the
		// editor.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitIntroductionActivity.class).putExtra("companyDes", "")
				.putExtra("userType", "1");
		Activity unit = Robolectric.buildActivity(UnitIntroductionActivity.class, intent).setup().get();
		// right_img both opens the editor here and saves inside it.
		edit(unit, R.id.right_img, R.id.edCompanyDes, "校友会秘书处", R.id.right_img);
		assertEquals("校友会秘书处", text(unit, R.id.companyDes));
	}

	/** An organisation edits its introduction: Me shows it on return. */
	@Test
	public void anOrganisationsEditedIntroductionShowsOnMe() throws ClassNotFoundException {
		User group = TestServer.login(RuntimeEnvironment.getApplication(), "13800000004");
		Activity me = me(group);
		edit(me, R.id.tvTitleRight, R.id.etGroupDes, "欢迎北大校友回家", R.id.tvTitleRight);
		// Me updates the text after the result returns, so it is waited for.
		waitFor(() -> "欢迎北大校友回家".equals(text(me, R.id.tvIntroduce)));
	}
}
