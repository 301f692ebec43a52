/*
 * Forwards a text message through the picker screen. It first resets three manager singletons and
 * makes two new users friends by sayHello calls in both directions. The screen then opens on its
 * recent-chats tab, which shows the empty view, and the all-contacts tab must list the single
 * friend. Tapping that row shows a confirm dialog with the message text, and confirming finishes
 * the picker and starts the chat screen with the friend and the message as extras.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.MessageModel;
import net.drariria.parser.CommonParser;
import net.drariria.vo.Friend;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The forward picker as ChatActivity opens it: recent chats and all friends as two tabs. */
@RunWith(RobolectricTestRunner.class)
public class TransmitActivityTest {

	@Test
	public void aMessageIsForwardedToAFriendPickedFromAllContacts() {
		Application app = RuntimeEnvironment.getApplication();
		// Nulling the static manager fields drops whatever an earlier test in the same process
		// stored there.
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
		User me = TestServer.login(app, TestServer.newUser("郑好"));
		User friend = TestServer.user(TestServer.newUser("钱多"));
		// A request each way is what the test relies on to make the two users friends.
		post("sayHello", new CommonParser(), me, "friendUserId", friend.getUserId(), "content", "你好");
		post("sayHello", new CommonParser(), friend, "friendUserId", me.getUserId(), "content", "你好");

		MessageModel message = new MessageModel();
		message.setType("text");
		message.setMsg("明天见");
		Intent intent = new Intent(app, TransmitActivity.class).putExtra("messageInfo", message).putExtra("infotype", "text");
		TransmitActivity t = Robolectric.buildActivity(TransmitActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the recent-chats tab comes first; no chats yet
		assertEquals(View.VISIBLE, t.findViewById(R.id.ll_empty).getVisibility());

		t.findViewById(R.id.rlallcontacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView all = (ListView) t.findViewById(R.id.lv_friendslist);
		// ChatActivityTest.rows supplies the list's row views; the condition holds once the friend
		// list has loaded its one row.
		waitFor(() -> ChatActivityTest.rows(all).size() == 1);
		List<View> rows = ChatActivityTest.rows(all);
		assertEquals(friend.getUserName(), ((TextView) rows.get(0).findViewById(R.id.tvNickName)).getText().toString());
		assertTrue(all.isShown());
		assertFalse(t.findViewById(R.id.lv_chatlist).isShown());

		// Position 1 is the first row after one header view.
		all.performItemClick(rows.get(0), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("明天见", ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
		confirm.findViewById(R.id.isok).performClick();

		assertTrue(t.isFinishing());
		Intent chat = shadowOf(t).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The friend extra is a serialized Friend; only its id is compared.
		assertEquals(friend.getUserId(), ((Friend) chat.getSerializableExtra("friend")).getUserId());
		assertEquals("明天见", ((MessageModel) chat.getSerializableExtra("messageInfo")).getMsg());
	}
}
