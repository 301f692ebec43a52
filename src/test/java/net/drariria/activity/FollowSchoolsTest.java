/*
 * Drives the province school list and the school search screen, taps a school's follow button, and
 * checks both the button label and the backend's followed list. followButton polls a list until a
 * row with the school name appears and returns the status button of that row. tapAndWaitForToast
 * clicks and waits for the matching toast. followed reads the user's followed school names back
 * through TestServer.post.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.School;
import net.drariria.parser.SchoolParser;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Following schools from the province list (ProvinceSchoolList) and from the search (SearchSchoolLoginedActivity). */
@RunWith(RobolectricTestRunner.class)
public class FollowSchoolsTest {

	/** The follow button next to the school's name, once the list shows it. */
	private static TextView followButton(Activity a, int listId, String school) {
		ArrayList<View> found = new ArrayList<View>();
		waitFor(() -> {
			found.clear();
			a.findViewById(listId).findViewsWithText(found, school, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		// The status button is looked up in the parent of the matched text view, which is the same
		// row; only the first match is used.
		return (TextView) ((View) found.get(0).getParent()).findViewById(R.id.btn_statue);
	}

	private static List<String> followed(User u) {
		List<String> names = new ArrayList<String>();
		// Only the first page, of up to 25 schools, is read, and each item is cast to School for
		// its name.
		for (Object s : (List<?>) post("getUserFollowSchoolList", new SchoolParser(), u, "targetUserId", u.getUserId(), "pageIndex", "1", "pageSize", "25"))
			names.add(((School) s).getSchoolName());
		return names;
	}

	private static void tapAndWaitForToast(View button, String toast) {
		// Resetting first stops an earlier toast with the same text from satisfying the wait at
		// once.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followsAndUnfollowsASchoolOfAnotherProvince() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("陈晨"));
		Activity a = Robolectric.buildActivity(ProvinceSchoolList.class).setup().get();
		// Waits for the initial school list to load before the province list is used.
		followButton(a, R.id.list_view, "清华大学");

		ListView provinces = (ListView) a.findViewById(R.id.listview_province);
		// Row 1 of the province list must be 上海; clicking it reloads the school list with that
		// province's schools.
		assertEquals("上海", ((TextView) provinces.getChildAt(1).findViewById(R.id.province_item)).getText().toString());
		provinces.getChildAt(1).findViewById(R.id.province_item).performClick();
		TextView follow = followButton(a, R.id.list_view, "复旦大学");
		assertEquals("+关注", follow.getText().toString());

		tapAndWaitForToast(follow, "关注成功");
		assertEquals("取消关注", follow.getText().toString());
		assertTrue(followed(me).contains("复旦大学"));

		tapAndWaitForToast(follow, "取消关注成功");
		assertEquals("+关注", follow.getText().toString());
		assertFalse(followed(me).contains("复旦大学"));
	}

	@Test
	public void followsASchoolFoundBySearch() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林琳"));
		Activity a = Robolectric.buildActivity(SearchSchoolLoginedActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etKeyword)).setText("交通");
		// No search button is tapped after typing the keyword; followButton only waits until the
		// result row appears.
		TextView follow = followButton(a, R.id.lv_search, "上海交通大学");

		tapAndWaitForToast(follow, "关注成功");
		assertEquals("取消关注", follow.getText().toString());
		// The whole list is compared, so the new user must follow exactly this one school.
		assertEquals("[上海交通大学]", followed(me).toString());
	}
}
