package net.drariria.activity;

import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.Prosody;
import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.constant.Constant;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.model.IMMessage;
import net.drariria.model.MessageModel;
import net.drariria.server.XmppComponent;
import net.drariria.service.MainService;
import net.drariria.utils.Utils;
import net.drariria.view.MyTabWidget;
import net.drariria.vo.Friend;
import net.drariria.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screen as ChatListFragment, ContactsFragment, UserInfoActivity and the forward picker open it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private Application app;
	private Friend friend;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the static instances makes getInstance build new managers on this test's
		// Application instead of keeping an earlier test's.
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
		// Fresh users for every test, so their ids and stored messages never overlap another
		// test's.
		TestServer.login(app, TestServer.newUser("陈晨"));
		friend = friend(TestServer.newUser("周敏"));
		// ChatActivity binds MainService, as the app's own service answers the bind
		MainService service = Robolectric.setupService(MainService.class);
		// From here bindService hands ChatActivity this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
	}

	/**
	 * Takes only id, name and head image from the login answer.
	 */
	static Friend friend(String phone) {
		User u = TestServer.user(phone);
		Friend f = new Friend();
		f.setUserId(u.getUserId());
		f.setUserName(u.getUserName());
		f.setHeadImg(u.getHeadImg());
		return f;
	}

	static ChatActivity open(Intent intent) {
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Idling runs the work that setup posted, loading history among it, before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private ChatActivity open(Friend f) {
		return open(new Intent(app, ChatActivity.class).putExtra("friend", f));
	}

	/** A chat message as SmackImpl stores an arriving one (or as the screen stores a sent one). */
	private IMMessage save(String from, String nickName, String msg, String time, int msgType) {
		IMMessage m = new IMMessage();
		m.setFrom(from);
		m.setNickName(nickName);
		// The JSON is built by concatenation, so msg must hold no quote or backslash.
		m.setContent("{\"type\":\"text\",\"msg\":\"" + msg + "\"}");
		m.setTime(time);
		m.setMsgType(msgType);
		m.setStatus(Constant.SEND_SUCC);
		m.setIsRead(msgType == Constant.INCOMING ? Constant.UNREAD : Constant.READED);
		MessageManager.getInstance(app).saveIMMessage(m);
		if (msgType == Constant.INCOMING)
			NoticeManager.getInstance(app).saveNotice(from, m.getContent(), time);
		return m;
	}

	/** The rows of a list as its adapter draws them (without the pull-to-refresh header). */
	static List<View> rows(ListView lv) {
		// This assumes the list is wrapped in a HeaderViewListAdapter. Index 0 of the wrapped
		// adapter is the first message, not the header.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getView(i, null, lv));
		return rows;
	}

	static List<String> bubbles(ChatActivity a) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows((ListView) a.findViewById(R.id.listView))) {
			TextView tv = (TextView) row.findViewById(R.id.formclient_row_msg);
			// Rows whose text is hidden, such as pictures or voice, add "" so indexes still match
			// rows.
			texts.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "");
		}
		return texts;
	}

	private List<IMMessage> stored(String from) {
		// Page 1 with up to 100 messages, newest first (see the forward test).
		return MessageManager.getInstance(app).getMessageListByFrom(from, 1, 100);
	}

	@Test
	public void historyWithTheFriendIsShownAndMarkedRead() {
		save(friend.getUserId(), friend.getUserName(), "好久不见", "2024-05-01 10:00:00", Constant.INCOMING);
		save(friend.getUserId(), friend.getUserName(), "是啊[微笑]", "2024-05-01 10:01:00", Constant.OUTGOING);
		// Another sender's message must stay off this screen and keep its unread notice, which is
		// why 1 unread remains below.
		save("99999", "别人", "不相干", "2024-05-01 10:02:00", Constant.INCOMING);

		ChatActivity a = open(friend);

		assertEquals(friend.getUserName(), ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		List<View> rows = rows((ListView) a.findViewById(R.id.listView));
		assertEquals(2, rows.size());
		assertNotNull(rows.get(0).findViewById(R.id.rl_chat_in_row_msg)); // theirs on the left
		assertNotNull(rows.get(1).findViewById(R.id.rl_formclient_row_msg)); // mine on the right
		assertEquals("好久不见", bubbles(a).get(0));
		TextView mine = (TextView) rows.get(1).findViewById(R.id.formclient_row_msg);
		// [微笑] becomes one ImageSpan drawn over U+FFFC.
		assertEquals("是啊\uFFFC", mine.getText().toString());
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
		assertEquals(0, NoticeManager.getInstance(app).getUnReadNoticeCountByFrom(friend.getUserId()));
		assertEquals(1, NoticeManager.getInstance(app).getUnReadNoticeCount());
	}

	@Test
	public void twoMessagesOfTheSameSecondKeepTheirOrder() {
		// Both messages have the same second, so their order can come only from the order they
		// were saved.
		save(friend.getUserId(), friend.getUserName(), "好啊，七点东门集合", "2024-05-01 10:00:00", Constant.OUTGOING);
		save(friend.getUserId(), friend.getUserName(), "记得带水", "2024-05-01 10:00:00", Constant.OUTGOING);

		assertEquals(Arrays.asList("好啊，七点东门集合", "记得带水"), bubbles(open(friend)));
	}

	/** The 消息 tab's dot, shown for two unread chats, goes once both are opened from the chat list. */
	@Test
	public void theMessagesTabDotGoesOnceEveryChatIsRead() {
		Friend other = friend(TestServer.newUser("吴刚"));
		for (Friend f : new Friend[] { friend, other })
			ConversationManager.getInstance(app).saveConversion(
					save(f.getUserId(), f.getUserName(), "在吗", "2024-05-01 10:00:00", Constant.INCOMING));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MyTabWidget tabs = (MyTabWidget) main.get().findViewById(R.id.tab_widget);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dot = tabs.getChildAt(1).findViewById(R.id.indicate_img);
		assertEquals(View.VISIBLE, dot.getVisibility());

		ListView chats = (ListView) main.get().findViewById(R.id.lv_chatlist);
		// The chats are at positions 2 and 3, after the list's two leading rows.
		for (int position = 2; position < 4; position++) {
			chats.performItemClick(null, position, position);
			// Pausing and resuming around the chat acts like leaving the main screen and coming
			// back to it.
			main.pause();
			open(shadowOf(main.get()).getNextStartedActivity()).finish();
			main.resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, NoticeManager.getInstance(app).getUnReadNoticeCount());
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void textWithAnEmojiIsSentStoredAndShown() {
		ChatActivity a = open(friend);
		EditText input = (EditText) a.findViewById(R.id.messageInput);
		input.setText("你好");
		// The cursor is at the end, so the face is appended after 你好.
		input.setSelection(input.length());
		a.findViewById(R.id.buttonExpression).performClick();
		GridView faces = (GridView) a.findViewById(R.id.gv_list);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The first face in the grid is [微笑].
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("你好[微笑]", input.getText().toString());

		a.findViewById(R.id.messageSendBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<IMMessage> stored = stored(friend.getUserId());
		assertEquals(1, stored.size());
		assertEquals(Constant.OUTGOING, stored.get(0).getMsgType());
		MessageModel body = Utils.decode(stored.get(0).getContent());
		assertEquals("text", body.getType());
		assertEquals("你好[微笑]", body.getMsg());
		assertEquals("", input.getText().toString());
		assertEquals("你好\uFFFC", bubbles(a).get(0));
		// without the chat server the message is kept, marked failed
		assertEquals(Constant.SEND_FAIL, stored.get(0).getStatus());
		View row = rows((ListView) a.findViewById(R.id.listView)).get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tag_msg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sendingProgressbar).getVisibility());
		// Sending also records the conversation, once, under the friend's id and name.
		List<ConversionModleChat> chats = ConversationManager.getInstance(app).getConversionList();
		assertEquals(1, chats.size());
		assertEquals(friend.getUserId(), chats.get(0).getFromId());
		assertEquals(friend.getUserName(), chats.get(0).getNickName());
	}

	@Test
	public void anArrivingMessageFromTheFriendIsShown() {
		ChatActivity a = open(friend);
		assertEquals(0, bubbles(a).size());

		// SmackImpl stores the message, then broadcasts new_message_action
		save(friend.getUserId(), friend.getUserName(), "在吗", "2024-05-01 10:00:00", Constant.INCOMING);
		save("99999", "别人", "不相干", "2024-05-01 10:00:01", Constant.INCOMING);
		// One broadcast for both messages; only the open friend's is shown and marked read.
		app.sendBroadcast(new Intent(Constant.NEW_MESSAGE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, bubbles(a).size());
		assertEquals("在吗", bubbles(a).get(0));
		assertEquals(0, NoticeManager.getInstance(app).getUnReadNoticeCountByFrom(friend.getUserId()));
		assertEquals(1, NoticeManager.getInstance(app).getUnReadNoticeCountByFrom("99999"));
	}

	@Test
	public void aMessageIsForwardedToARecentChat() {
		save(friend.getUserId(), friend.getUserName(), "周末聚餐吗", "2024-05-01 10:00:00", Constant.INCOMING);
		Friend other = friend(TestServer.newUser("吴刚"));
		ConversationManager.getInstance(app).saveConversion(
				save(other.getUserId(), other.getUserName(), "早", "2024-05-01 09:00:00", Constant.INCOMING));
		ChatActivity a = open(friend);

		// long-press the bubble, pick 转发
		rows((ListView) a.findViewById(R.id.listView)).get(0).findViewById(R.id.rl_chat_in_row_msg).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// For an incoming bubble, item 1 of the menu is 转发.
		assertEquals("转发", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		Intent transmit = shadowOf(a).getNextStartedActivity();
		assertEquals(TransmitActivity.class.getName(), transmit.getComponent().getClassName());

		TransmitActivity t = Robolectric.buildActivity(TransmitActivity.class, transmit).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView recent = (ListView) t.findViewById(R.id.lv_chatlist);
		List<View> chats = rows(recent);
		assertEquals(1, chats.size());
		assertEquals(other.getUserName(), ((TextView) chats.get(0).findViewById(R.id.tvNickName)).getText().toString());
		// Position 1 is the first recent chat, after the header.
		recent.performItemClick(chats.get(0), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.title)).getText().toString().endsWith(other.getUserName()));
		assertEquals("周末聚餐吗", ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
		// Confirming finishes both the chat and the picker, then opens the chat with the chosen
		// friend.
		confirm.findViewById(R.id.isok).performClick();

		assertTrue(a.isFinishing());
		assertTrue(t.isFinishing());
		ChatActivity b = open(shadowOf(t).getNextStartedActivity());
		assertEquals(other.getUserName(), ((TextView) b.findViewById(R.id.title_tv)).getText().toString());
		List<IMMessage> sent = stored(other.getUserId());
		// Two stored messages: 早 and the forward. The store lists newest first (index 0 is the
		// forward), the screen oldest first (it is the second bubble).
		assertEquals(2, sent.size());
		assertEquals(Constant.OUTGOING, sent.get(0).getMsgType());
		assertEquals("周末聚餐吗", Utils.decode(sent.get(0).getContent()).getMsg());
		assertEquals("周末聚餐吗", bubbles(b).get(1));
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		ChatActivity a = open(friend);
		((EditText) a.findViewById(R.id.messageInput)).setText("   ");
		a.findViewById(R.id.messageSendBtn).performClick();

		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(friend.getUserId()).size());
	}

	@Test
	public void signedInToTheChatServerTheMessageIsSent() throws Exception {
		// This test needs prosody and the backend's component, waited for up to 10 s.
		Prosody.start();
		assertTrue(XmppComponent.waitConnected(10000));
		// MainService logs into XMPP as on the app's start
		ServiceController<MainService> c = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		final MainService service = c.get();
		// Binding happens only after login, so the screen's send goes through a signed-in service.
		waitFor(() -> service.isAuthenticated());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));

		ChatActivity a = open(friend);
		((EditText) a.findViewById(R.id.messageInput)).setText("收到请回复");
		a.findViewById(R.id.messageSendBtn).performClick();

		// Checked right after the click, with no wait.
		assertEquals(Constant.SEND_SUCC, stored(friend.getUserId()).get(0).getStatus());
		View row = rows((ListView) a.findViewById(R.id.listView)).get(0);
		assertEquals(View.GONE, row.findViewById(R.id.tag_msg).getVisibility());
		// Destroying the service logs it out of XMPP.
		c.destroy();
	}

	@Test
	public void aMessageCanBeDeleted() {
		save(friend.getUserId(), friend.getUserName(), "删掉我", "2024-05-01 10:00:00", Constant.OUTGOING);
		save(friend.getUserId(), friend.getUserName(), "留着", "2024-05-01 10:01:00", Constant.INCOMING);
		ChatActivity a = open(friend);

		// Row 0 is the older message, the outgoing one.
		rows((ListView) a.findViewById(R.id.listView)).get(0).findViewById(R.id.rl_formclient_row_msg).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// For an outgoing bubble, item 2 of the menu is 删除.
		assertEquals("删除", menu.getListView().getAdapter().getItem(2));
		shadowOf(menu).clickOnItem(2);

		assertEquals(1, stored(friend.getUserId()).size());
		assertEquals(1, bubbles(a).size());
		assertEquals("留着", bubbles(a).get(0));
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndSent() throws Exception {
		File picture = new File(app.getCacheDir(), "gallery.png");
		// A 64×48 red PNG in the app's cache, handed back as the gallery's file URI.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ChatActivity a = open(friend);
		a.findViewById(R.id.iv_add_pic).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.chat_more_tool).getVisibility());
		a.findViewById(R.id.rl_tool_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, ChatActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// shown at once from the local file, sent once the upload has answered
		assertEquals(Constant.SENDING, stored(friend.getUserId()).get(0).getStatus());
		waitFor(() -> stored(friend.getUserId()).get(0).getStatus() != Constant.SENDING);
		MessageModel body = Utils.decode(stored(friend.getUserId()).get(0).getContent());
		assertEquals("image", body.getType());
		// Only after the upload do the file id and the http thumbnail appear.
		assertFalse(body.getFileId().isEmpty());
		assertTrue(body.getThumbUrl().startsWith("http://"));
		View row = rows((ListView) a.findViewById(R.id.listView)).get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fromclient_row_pic).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.formclient_row_msg).getVisibility());
	}

	/** Holds 按住 说话 for that long; the test stands in for the microphone by writing the AMR file the screen records to. */
	private static byte[] holdToTalk(ChatActivity a, long millis) throws IOException {
		View talk = a.findViewById(R.id.voiceButton);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		// The standard AMR file header.
		amr.write("#!AMR\n".getBytes("ISO-8859-1"));
		// One byte per 20 ms: 2000 ms gives 100 bytes, 106 with the header.
		for (int i = 0; i < millis / 20; i++)
			amr.write(0x7C);
		// Written after the press, so the screen's recording start comes first, and before the
		// release, which sends the file.
		FileOutputStream out = new FileOutputStream(new File(Utils.getSoundDir(a), "chat_voice.amr"));
		amr.writeTo(out);
		out.close();
		// Advancing the looper clock by millis lets the screen measure the hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Down at time 0 and up at millis, so the events themselves span the hold.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
		return amr.toByteArray();
	}

	@Test
	public void aHeldVoiceIsUploadedAndSentButNotATooShortOne() throws IOException {
		ChatActivity a = open(friend);
		a.findViewById(R.id.voiceSwitchButton).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.messageInput).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.voiceButton).getVisibility());

		// 500 ms is rejected as too short and stores nothing; the later count of 1 depends on
		// that.
		holdToTalk(a, 500);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		byte[] amr = holdToTalk(a, 2000);
		waitFor(() -> stored(friend.getUserId()).size() > 0);
		List<IMMessage> stored = stored(friend.getUserId());
		assertEquals(1, stored.size());
		assertEquals(Constant.OUTGOING, stored.get(0).getMsgType());
		MessageModel body = Utils.decode(stored.get(0).getContent());
		assertEquals("record", body.getType());
		// 2000 ms is stored as "2" seconds and shown as 2S.
		assertEquals("2", body.getTime());
		// The downloaded bytes must equal the bytes written, so the upload keeps the file
		// unchanged.
		InputStream in = new URL(body.getSoundUrl()).openStream();
		assertArrayEquals(amr, in.readAllBytes());
		in.close();
		View row = rows((ListView) a.findViewById(R.id.listView)).get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fromclient_row_sound).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.formclient_row_msg).getVisibility());
		assertEquals("2S", ((TextView) row.findViewById(R.id.tvSoundTime)).getText().toString());
	}
}
