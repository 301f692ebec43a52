/*
 * Runs the whole app against the backend replacement, with fresh users registered through
 * TestServer for each test so that runs share no data. The first test sends a real chat message
 * from a second SmackImpl logged in as a friend, then walks all four tabs. The second test checks
 * that a friend request sent by another user lights the contacts badge. The third test captures
 * System.out to find the backend's start and finish log lines.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.drariria.MyApplication;
import net.drariria.R;
import net.drariria.Start;
import net.drariria.TestServer;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.parser.CommonParser;
import net.drariria.smack.SmackImpl;
import net.drariria.utils.MD5Util;
import net.drariria.view.MyTabWidget;
import net.drariria.vo.User;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshManagers() {
		// the managers keep the database of the user they were first made for
		MessageManager.messageManager = null;
		// Nulled before each test so the managers are rebuilt for the user that test logs in.
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
	}

	/** The app as it starts (MainActivity and its MainService): each of the four tabs opens and shows its first data. */
	@Test
	public void startsAndEachTabShowsItsFirstData() throws Exception {
		Start.servers();
		User friend = TestServer.user(TestServer.newUser("韩梅"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("林涛"));
		// One sayHello in each direction sets up the pair before launch; the fourth tab is later
		// expected to show 韩梅.
		post("sayHello", new CommonParser(), friend, "friendUserId", me.getUserId(), "content", "我是韩梅");
		post("sayHello", new CommonParser(), me, "friendUserId", friend.getUserId(), "content", "");
		final MainActivity main = Start.launch();

		final ViewGroup adDots = (ViewGroup) main.findViewById(R.id.ll_vp_selected_index);
		// Dots in the home tab's pager show that the first tab has loaded its data.
		waitFor(() -> adDots.getChildCount() > 0);

		// The app's own connection must be logged in and listening before the message is sent, or
		// the message would reach no listener.
		waitFor(() -> Start.service.isAuthenticated());
		SmackImpl from = new SmackImpl(Start.service);
		// Logs in with the friend's user id and the MD5 of 123456, the same credentials
		// AccountArea registers in prosody. This second SmackImpl shares Start.service, so its
		// listeners also report to the app's service.
		assertTrue(from.login(friend.getUserId(), MD5Util.getMD5("123456")));
		Message m = new Message(me.getUserId() + "@" + GlobalConstant.xmpp_service_name, Message.Type.chat);
		// The body is a JSON string; its "msg" value is the text the chat list is expected to
		// show.
		m.setBody("{\"type\":\"text\",\"msg\":\"明天图书馆见\",\"time\":\"\",\"fileId\":\"\",\"soundUrl\":\"\",\"thumbUrl\":\"\",\"orientUrl\":\"\"}");
		m.setProperty("nickName", "韩梅");
		m.setProperty("headImg", friend.getHeadImg());
		from.sendMessage(m);
		MyTabWidget tabs = (MyTabWidget) main.findViewById(R.id.tab_widget);
		tabs.getChildAt(1).performClick();
		waitFor(() -> Start.texts(main.getWindow().getDecorView(), new StringBuilder()).indexOf("明天图书馆见") >= 0);
		// not in the chat screen: a notification for the sender
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's user id parsed as an int, so this check needs
		// numeric user ids.
		assertNotNull(shadowOf(nm).getNotification(Integer.parseInt(friend.getUserId())));
		// Closes the second connection so it does not outlive the test.
		from.logout();

		tabs.getChildAt(2).performClick();
		// The lookup is repeated on every poll, because the view may not exist until tab 2 has
		// loaded; a shown text starting with ￥ counts as loaded.
		waitFor(() -> {
			TextView wallet = (TextView) main.findViewById(R.id.tv_sponsor_activity_count);
			return wallet != null && wallet.isShown() && wallet.getText().toString().startsWith("￥");
		});

		tabs.getChildAt(3).performClick();
		waitFor(() -> Start.texts(main.getWindow().getDecorView(), new StringBuilder()).indexOf("韩梅") >= 0);
		Start.stop();
	}

	/** While the app runs, another user's friend request arrives as the contacts tab's badge, pushed without a ping. */
	@Test
	public void aFriendRequestArrivesAsTheContactsBadgeWhileTheAppRuns() throws Exception {
		Start.servers();
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("王雷"));
		MainActivity main = Start.launch();
		MyTabWidget tabs = (MyTabWidget) main.findViewById(R.id.tab_widget);
		View home = tabs.getChildAt(0).findViewById(R.id.indicate_img), contacts = tabs.getChildAt(3).findViewById(R.id.indicate_img);
		waitFor(() -> home.getVisibility() == View.VISIBLE); // the login's ping answered: the school's circles are new
		// Hidden before the request, so the later VISIBLE can only come from the request.
		assertEquals(View.GONE, contacts.getVisibility());
		post("sayHello", new CommonParser(), TestServer.user(TestServer.newUser("郑华")), "friendUserId", me.getUserId(), "content", "你好");
		waitFor(() -> contacts.getVisibility() == View.VISIBLE);
		Start.stop();
	}

	/** The app's start and close reach the backend's statistics (appStarted, appFinished) with the user, IMSI and channel. */
	@Test
	public void startAndCloseAreReportedToTheBackend() throws Exception {
		// No Start.servers here: the TestServer calls start Backend, and this test needs only the
		// HTTP statistics calls.
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("许诺"));
		// NetUtil sends the device's id as IMSI on every request
		String session = ": userId=" + me.getUserId() + " IMSI=" + MyApplication.imei + " channel=360手机助手";
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Capture starts before the activity is built so the started line cannot be missed, and
		// finally restores the real stream even after a timeout.
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8)); // the backend, in this JVM, logs them
		try {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> log.toString(StandardCharsets.UTF_8).contains("[backend] app started" + session));
			// Taking the activity through pause, stop and destroy is what should produce the
			// appFinished report.
			main.pause().stop().destroy();
			waitFor(() -> log.toString(StandardCharsets.UTF_8).contains("[backend] app finished" + session));
		} finally {
			System.setOut(out);
		}
	}
}
