/*
 * Exercises the friend-request screen. The helper opens it with a friendUserId extra, types a
 * greeting, presses send, waits for a given toast text and hands back the activity. One test sends
 * a request, then reads the receiver's new-friend list through the backend to confirm sender, text
 * and status. The other sends a request to oneself and expects the refusal toast, with the screen
 * left open.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.NewFriendsParser;
import net.drariria.vo.NewFriend;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SayHelloActivityTest {

	/** Opens the screen as UserInfoActivity's "add friend" does, types the greeting and sends it. */
	private static Activity sayHello(String friendUserId, String greeting, String toast) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SayHelloActivity.class).putExtra("friendUserId", friendUserId);
		Activity a = Robolectric.buildActivity(SayHelloActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.etReqContent)).setText(greeting);
		a.findViewById(R.id.btnSend).performClick();
		// The toast text is the only signal of the server's reply, so the helper waits on it
		// rather than on the screen finishing.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendRequestReachesTheOtherUser() {
		User other = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("郑爽"));
		// Logged in last, this user is the sender; the receiver's User object is kept to query its
		// list directly.
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("冯刚"));
		assertTrue(sayHello(other.getUserId(), "我是计算机系的冯刚", "已发送申请").isFinishing());

		NewFriend req = ((List<NewFriend>) post("getNewFriendList", new NewFriendsParser(), other, "pageIndex", "1", "pageSize", "20")).get(0);
		assertEquals(me.getUserId(), req.getReqUserId());
		assertEquals("我是计算机系的冯刚", req.getReqContent());
		assertEquals(1, req.getStatus());
	}

	@Test
	public void serverRefusalIsShownAndScreenStays() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("蒋欣"));
		assertFalse(sayHello(me.getUserId(), "", "不能添加自己为好友").isFinishing());
	}
}
