/*
 * Robolectric tests of the friend search screen against the backend, reached through TestServer.
 * Each test logs in seed user 13800000001, types a keyword, clicks search, and runs the main
 * looper until the result list or a toast appears. The tests check three things: a found user's
 * row shows name, school and sex icon and opens UserInfoActivity with that user's id; tapping
 * oneself only raises a toast; and an empty keyword and an unmatched one give different toasts.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

	/**
	 * Each call builds a new AddFriendsActivity through setup, so every search starts on a fresh
	 * screen.
	 */
	private static Activity search(String keyword) {
		Activity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etSearchCondition)).setText(keyword);
		a.findViewById(R.id.tvSearch).performClick();
		return a;
	}

	/**
	 * Counts only the user rows, because the adapter count includes header and footer views. For
	 * example, 1 header, 1 user and 0 footers gives 2 - 1 - 0 = 1.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The schoolmates screen's search icon leads here; a found user is shown and a tap opens the profile. */
	@Test
	public void foundUserIsShownAndOpensProfile() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		Activity fellows = Robolectric.buildActivity(SchoolFellowActivity.class).setup().get();
		fellows.findViewById(R.id.right_img).performClick();
		assertEquals(AddFriendsActivity.class.getName(), shadowOf(fellows).getNextStartedActivity().getComponent().getClassName());

		Activity a = search("13800000002");
		final ListView list = (ListView) a.findViewById(R.id.lv_searchlist);
		waitFor(() -> rows(list) == 1);
		// Asks for position 1, not 0, because position 0 is the list's search header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("北京大学", ((TextView) row.findViewById(R.id.tvSchoolName)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivSex).getVisibility());

		list.performItemClick(row, 1, 1);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		User wang = TestServer.user("13800000002");
		assertEquals(wang.getUserId(), profile.getStringExtra("targetUserId"));
	}

	@Test
	public void oneselfCannotBeAdded() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		Activity a = search("13800000001");
		final ListView list = (ListView) a.findViewById(R.id.lv_searchlist);
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		assertEquals("不能添加自己为校友", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void noMatchAndEmptyKeywordAreToldApart() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		Activity a = search("");
		assertEquals("请输入要搜索的账号", ShadowToast.getTextOfLatestToast());
		((ListView) a.findViewById(R.id.lv_searchlist)).performItemClick(null, 0, 0); // the search header row
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.etSearchCondition)).setText("没有这个人");
		a.findViewById(R.id.tvSearch).performClick();
		// This toast is waited for, while the empty-keyword toast above is checked at once,
		// because the no-match answer comes back from the server.
		waitFor(() -> "未搜索到用户".equals(ShadowToast.getTextOfLatestToast()));
	}
}
