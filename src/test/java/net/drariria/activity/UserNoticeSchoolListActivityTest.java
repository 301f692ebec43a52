/*
 * Robolectric tests of UserNoticeSchoolListActivity against the TestServer backend. Each test
 * creates and logs in a new user, follows schools through direct posts, and opens the activity on
 * that user's own id. One test checks the grid, what an unfollow click changes on screen, and what
 * the backend reports afterwards; the other checks the empty state.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.School;
import net.drariria.parser.CommonParser;
import net.drariria.parser.SchoolParser;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserNoticeSchoolListActivityTest {

	@Test
	public void showsMyFollowedSchoolsAndUnfollowsOne() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("黄磊"));
		// Both follows are made before the activity is built, so its first load already holds the
		// two schools; the second one is the school unfollowed below.
		post("pubSubSchool", new CommonParser(), me, "schoolName", "复旦大学");
		post("pubSubSchool", new CommonParser(), me, "schoolName", "武汉大学");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserNoticeSchoolListActivity.class).putExtra("targetUserId", me.getUserId());
		Activity a = Robolectric.buildActivity(UserNoticeSchoolListActivity.class, intent).setup().get();

		ArrayList<View> found = new ArrayList<View>();
		// The search is redone inside the condition because the grid fills in only after the
		// activity's load returns; clearing first keeps views from earlier polls out of the list.
		waitFor(() -> {
			found.clear();
			a.findViewById(R.id.grid_school_view).findViewsWithText(found, "武汉大学", View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		// The button is looked up under the parent of the view showing the school name, so it is
		// that school's button and not another cell's.
		TextView button = (TextView) ((View) found.get(0).getParent()).findViewById(R.id.school_notice_btn);
		assertEquals("取消关注", button.getText().toString());
		button.performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+关注", button.getText().toString().trim());

		// The backend is queried directly to show the unfollow reached it and not only the screen:
		// one school, 复旦大学, should be left.
		List<?> left = (List<?>) post("getUserFollowSchoolList", new SchoolParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1", "pageSize", "25");
		assertEquals(1, left.size());
		assertEquals("复旦大学", ((School) left.get(0)).getSchoolName());
	}

	@Test
	public void noFollowedSchoolShowsTheEmptyTip() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("江涛"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserNoticeSchoolListActivity.class).putExtra("targetUserId", me.getUserId());
		Activity a = Robolectric.buildActivity(UserNoticeSchoolListActivity.class, intent).setup().get();
		// With no follows the list load ends in this toast, after which the empty tip must replace
		// the grid.
		waitFor(() -> "无关注的学校了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.grid_school_view).getVisibility());
	}
}
