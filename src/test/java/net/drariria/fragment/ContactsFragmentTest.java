/*
 * Tests the contacts tab of a running MainActivity. friendsTab makes friends through pairs of
 * sayHello posts, opens the tab and waits until every friend is listed. One test taps a letter on
 * the side bar and checks that the list jumps to the first friend under it. The other swipes a row
 * open, deletes that friend, and checks both the list and the backend's friends list.
 */
package net.drariria.fragment;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.MainActivity;
import net.drariria.parser.CommonParser;
import net.drariria.parser.FriendsListParser;
import net.drariria.view.MyTabWidget;
import net.drariria.vo.Friend;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's 联系人 tab (ContactsFragment): my friends by the first letter of their names. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	@Test
	public void theSideBarsLetterBringsItsFirstFriendToTheTop() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林涛"));
		ListView list = friendsTab(me, "安然", "白雪", "陈晨", "邓超", "范冰", "高圆", "韩雪", "金星");

		View sideBar = list.getRootView().findViewById(R.id.sidrbar);
		// b is the middle of the second of 27 equal letter cells; for a 540 px bar, 540 × 1.5 / 27
		// = 30, halfway through the 20 to 40 px cell.
		float b = sideBar.getHeight() * 1.5f / 27; // B, the second of A to Z and #
		long time = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap; x = 5 only needs to fall inside the bar.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, b, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, b, 0));
		// Running the looper for 20 ms lets work queued by the tap run before the first visible
		// row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The friend whose name comes under B is expected at the top of the visible rows.
		assertEquals("白雪", ((Friend) list.getItemAtPosition(list.getFirstVisiblePosition())).getUserName());
	}

	/** A friend's row swiped left shows the delete item; a click removes the friend from the list and from the backend. */
	@Test
	@SuppressWarnings("unchecked")
	public void theSwipeMenusDeleteRemovesTheFriend() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林涛"));
		ListView list = friendsTab(me, "安然", "白雪");

		// The adapter position of the second friend (header count plus one) is turned into a child
		// index by subtracting the first visible position; with one header and no scroll that is
		// child 2.
		ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		int y = row.getTop() + row.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		// Down, move and up go from x 250 to 50 over 40 ms along the row's vertical middle, a
		// leftward swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 50, y, 0));
		// A positive scrollX shows the row slid left to reveal its menu.
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// The row is gone from the list straight after the click, before the backend is checked.
		assertEquals(1, rows(list));
		assertEquals("安然", ((Friend) list.getItemAtPosition(list.getHeaderViewsCount())).getUserName());
		// The backend delete may finish after the list update, so its friend count is polled until
		// it reaches one.
		waitFor(() -> ((List<Friend>) post("getMyFriendsList", new FriendsListParser(), me)).size() == 1);
		assertEquals("安然", ((List<Friend>) post("getMyFriendsList", new FriendsListParser(), me)).get(0).getUserName());
	}

	/** Makes me friends with new users of these names and opens MainActivity's contacts tab, once it lists them. */
	private static ListView friendsTab(User me, String... names) {
		for (String name : names) {
			User friend = TestServer.user(TestServer.newUser(name));
			post("sayHello", new CommonParser(), friend, "friendUserId", me.getUserId(), "content", "我是" + name);
			post("sayHello", new CommonParser(), me, "friendUserId", friend.getUserId(), "content", "");
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MyTabWidget) a.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.lv_friendslist);
		// Waiting for the row count to equal the number of names ensures every friend made above
		// is listed before the caller acts.
		waitFor(() -> rows(list) == names.length);
		return list;
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views, so they are taken off to count friends only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
