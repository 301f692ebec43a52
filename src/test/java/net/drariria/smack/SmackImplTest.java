package net.drariria.smack;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import net.drariria.model.ConversionModleChat;
import net.drariria.model.IMMessage;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewFriendsParser;
import net.drariria.parser.UserParser;
import net.drariria.server.Backend;
import net.drariria.server.XmppComponent;
import net.drariria.service.MainService;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.CircleItem;
import net.drariria.vo.NewFriend;
import net.drariria.vo.User;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Chat and unread counts over prosody (started by the test), as MainService logs in and pings through SmackImpl. */
@RunWith(RobolectricTestRunner.class)
public class SmackImplTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<MainService>> services = new ArrayList<ServiceController<MainService>>();
	private final List<SmackImpl> others = new ArrayList<SmackImpl>();

	@Before
	public void startServers() throws Exception {
		Prosody.start();
		Backend.start();
		assertTrue("the backend's component connects to prosody", XmppComponent.waitConnected(10000));
		// the managers keep the database of the user they were first made for
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
	}

	@After
	public void logOut() {
		for (SmackImpl s : others)
			s.logout();
		for (ServiceController<MainService> c : services)
			c.destroy();
	}

	/** The app's user: logged in as LoginActivity does; MainService logs into XMPP (and pings) as on the app's start. */
	private MainService appUser(String phone) {
		TestServer.login(app, phone);
		ServiceController<MainService> c = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		services.add(c);
		final MainService service = c.get();
		waitFor(() -> service.isAuthenticated());
		return service;
	}

	private static User user(String phone, String password) {
		return (User) post("userLogin", new UserParser(), null, "account", phone, "password", MD5Util.getMD5(password));
	}

	/** Waits for a broadcast with that action (sent since the last clear) and returns it. */
	private Intent broadcast(final String action) {
		waitFor(() -> find(action) != null);
		return find(action);
	}

	private Intent find(String action) {
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	@Test
	public void messageSentThroughProsodyIsStoredInTheOthersChatAndConversationList() throws Exception {
		User sender = user(TestServer.newUser("周杰"), "123456");
		String receiverPhone = TestServer.newUser("吴敏");
		MainService service = appUser(receiverPhone);
		User receiver = user(receiverPhone, "123456");

		SmackImpl from = new SmackImpl(service);
		others.add(from);
		assertTrue(from.login(sender.getUserId(), "123456"));
		Message m = new Message(receiver.getUserId() + "@" + GlobalConstant.xmpp_service_name, Message.Type.chat);
		String body = "{\"type\":\"text\",\"msg\":\"明天图书馆见\",\"time\":\"\",\"fileId\":\"\",\"soundUrl\":\"\",\"thumbUrl\":\"\",\"orientUrl\":\"\"}";
		m.setBody(body);
		m.setProperty("nickName", "周杰");
		m.setProperty("headImg", sender.getHeadImg());
		from.sendMessage(m);

		// broadcast once the message is stored
		broadcast(Constant.NEW_MESSAGE_ACTION);
		broadcast(Constant.REFRESH_CHATLSIT);
		String fromId = sender.getUserId();
		List<IMMessage> chat = MessageManager.getInstance(app).getMessageListByFrom(fromId, 1, 10);
		assertEquals(1, chat.size());
		IMMessage got = chat.get(0);
		assertEquals(body, got.getContent());
		assertEquals(Constant.INCOMING, got.getMsgType());
		assertEquals(Constant.UNREAD, got.getIsRead());

		ConversionModleChat conversation = null;
		for (ConversionModleChat c : ConversationManager.getInstance(app).getConversionList())
			if (fromId.equals(c.getFromId()))
				conversation = c;
		assertNotNull(conversation);
		assertEquals("周杰", conversation.getNickName());
		assertEquals(body, conversation.getChatContent());
		assertEquals(1, NoticeManager.getInstance(app).getUnReadNoticeCountByFrom(fromId));
		// not in the chat screen: a notification for the sender
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(Integer.parseInt(fromId)) != null);
	}

	@Test
	public void friendRequestIsCountedByTheNextPingOnly() {
		String phone = TestServer.newUser("陈晨");
		MainService service = appUser(phone);
		User me = user(phone, "123456"), asker = user(TestServer.newUser("褚明"), "123456");
		post("sayHello", new CommonParser(), asker, "friendUserId", me.getUserId(), "content", "你好");
		service.onStartCommand(new Intent(), 0, 2); // started again while logged in: it pings
		broadcast(Constant.NEW_FRIENDS);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(GlobalConstant.NEWFRIEND_NOTIFACTIONID) != null);

		@SuppressWarnings("unchecked")
		List<NewFriend> requests = (List<NewFriend>) post("getNewFriendList", new NewFriendsParser(), me, "pageSize", "10");
		post("answerReq", new CommonParser(), me, "id", requests.get(0).getId(), "status", "1");
		shadowOf(app).clearBroadcastIntents();
		service.onStartCommand(new Intent(), 0, 3);
		// the request is no longer new; the friendship is
		broadcast(Constant.REFRESH_CONTACTS);
		assertEquals(null, find(Constant.NEW_FRIENDS));
	}

	@Test
	public void commentsAndDonationsOnMyCircleArriveAsCountsTheScreensRead() {
		String liMing = "13800000001";
		User owner = user(liMing, "123456");
		@SuppressWarnings("unchecked")
		List<CircleItem> circles = (List<CircleItem>) post("getUserCircleList", new CircleParser(), owner, "targetUserId", owner.getUserId(),
				"pageSize", "10");
		String circleId = circles.get(0).getId();
		User fan = user(TestServer.newUser("卫东"), "123456");
		post("commentCircle", new CommonParser(), fan, "circleId", circleId, "comment", "拍得真好");
		post("donateShareCircle", new CommonParser(), fan, "circleId", circleId, "platType", "1");
		PreferenceUtil.setPrefInt(app, "user_info", 0, "unreadRepliesOld", 2); // two from earlier pings, not yet read

		appUser(liMing);
		Intent wallet = broadcast(Constant.NEW_WALLET_COUNT);
		assertTrue(Integer.parseInt(wallet.getStringExtra("newWalletInfo")) >= 1);
		Intent comment = broadcast(Constant.NEW_COMMENT);
		int unread = PreferenceUtil.getPrefInt(app, "user_info", 0, "unreadRepliesOld", 0);
		assertTrue(unread >= 3);
		assertEquals(String.valueOf(unread), comment.getStringExtra("unreadReplies"));
	}

	@Test
	public void changedPasswordIsTheXmppPasswordAndTheOldOneFails() throws Exception {
		String phone = TestServer.newUser("蒋琳");
		User me = user(phone, "123456");
		post("modifyPasswd", new CommonParser(), me, "oldPasswd", MD5Util.getMD5("123456"), "newPasswd", MD5Util.getMD5("abc789"));
		ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
		services.add(c);

		SmackImpl old = new SmackImpl(c.get());
		others.add(old);
		assertFalse(old.login(me.getUserId(), "123456"));
		assertFalse(old.isAuthenticated());
		SmackImpl changed = new SmackImpl(c.get());
		others.add(changed);
		assertTrue(changed.login(me.getUserId(), "abc789"));
	}
}
