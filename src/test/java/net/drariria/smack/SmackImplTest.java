package net.drariria.smack;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.drariria.Prosody;
import net.drariria.TestServer;
import net.drariria.constant.Constant;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewFriendsParser;
import net.drariria.server.Backend;
import net.drariria.server.XmppComponent;
import net.drariria.service.MainService;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.CircleItem;
import net.drariria.vo.NewFriend;
import net.drariria.vo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Unread counts over prosody (started by the test), as MainService logs in and pings through SmackImpl. */
@RunWith(RobolectricTestRunner.class)
public class SmackImplTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<MainService>> services = new ArrayList<ServiceController<MainService>>();

	@Before
	public void startServers() throws Exception {
		Prosody.start();
		Backend.start();
		// Waits at most 10 s for the backend's component to connect.
		assertTrue("the backend's component connects to prosody", XmppComponent.waitConnected(10000));
		// the managers keep the database of the user they were first made for
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
	}

	@After
	public void logOut() {
		// Destroys every MainService started in this test, so the next test logs in from scratch.
		for (ServiceController<MainService> c : services)
			c.destroy();
	}

	/** The app's user: logged in as LoginActivity does; MainService logs into XMPP (and pings) as on the app's start. */
	private MainService appUser(String phone) {
		TestServer.login(app, phone);
		ServiceController<MainService> c = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		services.add(c);
		final MainService service = c.get();
		// Returns only after the XMPP login, because the tests' pings and broadcasts depend on it.
		waitFor(() -> service.isAuthenticated());
		return service;
	}

	/** Waits for a broadcast with that action (sent since the last clear) and returns it. */
	private Intent broadcast(final String action) {
		// Polls until a matching broadcast appears, then returns the first one that matches.
		waitFor(() -> find(action) != null);
		return find(action);
	}

	private Intent find(String action) {
		// Iterates over a copy, so a broadcast sent during the scan does not disturb the loop.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	@Test
	public void friendRequestAndThenTheFriendshipArriveAsCounts() {
		String phone = TestServer.newUser("陈晨");
		MainService service = appUser(phone);
		User me = TestServer.user(phone), asker = TestServer.user(TestServer.newUser("褚明"));
		post("sayHello", new CommonParser(), asker, "friendUserId", me.getUserId(), "content", "你好");
		service.onStartCommand(new Intent(), 0, 2); // started again while logged in: it pings
		broadcast(Constant.NEW_FRIENDS);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-friend notification is posted under its fixed id.
		waitFor(() -> shadowOf(nm).getNotification(GlobalConstant.NEWFRIEND_NOTIFACTIONID) != null);

		@SuppressWarnings("unchecked")
		List<NewFriend> requests = (List<NewFriend>) post("getNewFriendList", new NewFriendsParser(), me, "pageSize", "10");
		// Cleared before answering, so the REFRESH_CONTACTS found below was sent after the answer.
		shadowOf(app).clearBroadcastIntents();
		post("answerReq", new CommonParser(), me, "id", requests.get(0).getId(), "status", "1");
		// Each restart uses a new start id.
		service.onStartCommand(new Intent(), 0, 3);
		// the friendship arrives
		broadcast(Constant.REFRESH_CONTACTS);
	}

	@Test
	public void commentsAndDonationsOnMyCircleArriveAsCountsTheScreensRead() {
		// Seed user who already owns circles.
		String liMing = "13800000001";
		User owner = TestServer.user(liMing);
		@SuppressWarnings("unchecked")
		List<CircleItem> circles = (List<CircleItem>) post("getUserCircleList", new CircleParser(), owner, "targetUserId", owner.getUserId(),
				"pageSize", "10");
		// The first circle in his list.
		String circleId = circles.get(0).getId();
		User fan = TestServer.user(TestServer.newUser("卫东"));
		post("commentCircle", new CommonParser(), fan, "circleId", circleId, "comment", "拍得真好");
		post("donateShareCircle", new CommonParser(), fan, "circleId", circleId, "platType", "1");
		PreferenceUtil.setPrefInt(app, "user_info", 0, "unreadRepliesOld", 2); // two from earlier pings, not yet read

		appUser(liMing);
		Intent wallet = broadcast(Constant.NEW_WALLET_COUNT);
		// The count must include at least the donation made above.
		assertTrue(Integer.parseInt(wallet.getStringExtra("newWalletInfo")) >= 1);
		Intent comment = broadcast(Constant.NEW_COMMENT);
		int unread = PreferenceUtil.getPrefInt(app, "user_info", 0, "unreadRepliesOld", 0);
		// Two stored replies plus at least the new comment give 3 or more. The broadcast carries
		// the same total that is saved in the preference.
		assertTrue(unread >= 3);
		assertEquals(String.valueOf(unread), comment.getStringExtra("unreadReplies"));
	}
}
