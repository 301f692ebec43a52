/*
 * Exercises the local chat store for user 10001 through MessageManager, ConversationManager and
 * NoticeManager. Messages from one sender are saved and read back newest first. A single
 * conversation row keeps the latest message, and deleting by sender empties both tables. Notices
 * count as unread per sender until that sender's status is updated or its history deleted.
 */
package net.drariria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import net.drariria.Engine;
import net.drariria.constant.Constant;
import net.drariria.model.ConversionModleChat;
import net.drariria.model.IMMessage;
import net.drariria.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Engine.getInstance().setUserId(context, "10001");
		// The static singletons are cleared so each test's getInstance builds new managers instead
		// of reusing any left in these fields.
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		NoticeManager.noticeManager = null;
	}

	/**
	 * Builds an unread, successfully received message from 10002 with the given content and time
	 * string.
	 */
	private IMMessage incoming(String content, String time) {
		IMMessage msg = new IMMessage();
		msg.setFrom("10002");
		msg.setNickName("李四");
		msg.setHeadImg("http://api.service.example:8081/files/1");
		msg.setContent(content);
		msg.setTime(time);
		msg.setMsgType(Constant.INCOMING);
		msg.setStatus(Constant.SEND_SUCC);
		msg.setIsRead(Constant.UNREAD);
		return msg;
	}

	@Test
	public void chatMessageIsStoredAndReadBack() {
		MessageManager messages = MessageManager.getInstance(context);
		ConversationManager conversations = ConversationManager.getInstance(context);
		IMMessage first = incoming("{\"type\":\"text\",\"msg\":\"你好\"}", "2024-05-01 10:00:00");
		IMMessage second = incoming("{\"type\":\"text\",\"msg\":\"在吗\"}", "2024-05-01 10:05:00");
		assertTrue(messages.saveIMMessage(first) > 0);
		assertTrue(messages.saveIMMessage(second) > 0);
		// Both messages go into the conversation table too; since they share a sender, only one
		// row is expected later.
		conversations.saveConversion(first);
		conversations.saveConversion(second);

		List<IMMessage> history = messages.getMessageListByFrom("10002", 1, 10);
		assertEquals(2, history.size());
		// History is listed newest first: index 0 holds the later message and index 1 the earlier
		// one.
		assertEquals(second.getContent(), history.get(0).getContent());
		assertEquals("2024-05-01 10:00:00", history.get(1).getTime());
		assertEquals(Constant.INCOMING, history.get(1).getMsgType());
		assertEquals(Constant.UNREAD, history.get(1).getIsRead());

		List<ConversionModleChat> chats = conversations.getConversionList();
		assertEquals(1, chats.size());
		assertEquals("10002", chats.get(0).getFromId());
		assertEquals("李四", chats.get(0).getNickName());
		assertEquals(second.getContent(), chats.get(0).getChatContent());
		// The conversation date is kept as whole seconds: the time string is parsed with
		// MS_FORMART, its milliseconds divided by 1000, and compared as text.
		long seconds = DateUtil.str2Date("2024-05-01 10:05:00", Constant.MS_FORMART).getTime() / 1000;
		assertEquals(String.valueOf(seconds), chats.get(0).getChatDate());

		messages.delChatHisWithSb("10002");
		conversations.deleteConversationByFrom("10002");
		assertEquals(0, messages.getMessageListByFrom("10002", 1, 10).size());
		assertEquals(0, conversations.getConversionList().size());
	}

	@Test
	public void noticesCountUnreadUntilReadByTheirSender() {
		NoticeManager notices = NoticeManager.getInstance(context);
		notices.saveNotice("10002", "{\"type\":\"text\",\"msg\":\"你好\"}", "2024-05-01 10:00:00");
		notices.saveNotice("10002", "{\"type\":\"text\",\"msg\":\"在吗\"}", "2024-05-01 10:05:00");
		notices.saveNotice("10003", "{\"type\":\"text\",\"msg\":\"hi\"}", "2024-05-01 10:06:00");
		// Three notices from two senders count three unread in total and two for 10002.
		assertEquals(3, notices.getUnReadNoticeCount());
		assertEquals(2, notices.getUnReadNoticeCountByFrom("10002"));

		// After this update for 10002, only the single notice from 10003 is still counted as
		// unread.
		notices.updateStatusByFrom("10002", 0);
		assertEquals(0, notices.getUnReadNoticeCountByFrom("10002"));
		assertEquals(1, notices.getUnReadNoticeCount());

		notices.delNoticeHisWithSb("10003");
		// Deleting 10003's history removes its unread notice too, bringing the total to zero.
		assertEquals(0, notices.getUnReadNoticeCount());
	}
}
