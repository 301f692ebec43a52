/*
 * Holds one XMPP connection for MainService, created in the constructor with automatic
 * reconnection off, and reused across every login and logout. login connects, registers the three
 * listeners and then authenticates; logout removes the listeners and disconnects. Incoming chat
 * messages are saved through the message, conversation and notice managers and then announced by
 * broadcasts and mService.newMessage. The reply to sendServerPing's ModifyPacket becomes one
 * broadcast for each count above zero. A closed connection reports NETWORK_ERROR to MainService,
 * which decides what happens next; sends made while not authenticated are dropped without any
 * signal.
 */
package net.drariria.smack;

import android.content.Intent;

import java.util.Date;

import net.drariria.R;
import net.drariria.activity.NewFriendsActivity;
import net.drariria.constant.Constant;
import net.drariria.constant.GlobalConstant;
import net.drariria.exception.CustomException;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.IMMessage;
import net.drariria.service.MainService;
import net.drariria.utils.DateUtil;
import net.drariria.utils.PreferenceUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.provider.ModifyProvider;

/**
 * XMPP连接：登录、收发聊天消息、向服务器查询未读数(ModifyPacket)
 */
public class SmackImpl implements Smack {
	/** 回答未读数查询的服务 */
	private static final String MODIFY_SERVICE = "modify." + GlobalConstant.xmpp_service_name;
	/**
	 * Resource part of the full JID used at login, so the session is account@service/drariria.
	 */
	private static final String XMPP_RESOURCE = "drariria";

	static {
		// Runs once when the class loads. It registers ModifyProvider for ModifyPacket's element
		// and namespace, so matching IQ replies are parsed into ModifyPacket objects that the
		// class filter in registerAllListener can match.
		ProviderManager.getInstance().addIQProvider(ModifyPacket.ELEMENT, ModifyPacket.NAMESPACE, new ModifyProvider());
	}

	/**
	 * Receives the broadcasts, notifications and connection failures, and is the Context handed to
	 * the managers and PreferenceUtil.
	 */
	private MainService mService;
	/**
	 * Built once; each login calls connect() again on this same object.
	 */
	private XMPPConnection mXMPPConnection;
	/**
	 * A null listener field means that listener is not registered; registerAllListener and
	 * unregisterAllListener keep this rule.
	 */
	private PacketListener mMessageListener;
	private PacketListener mModifyListener;
	private ConnectionListener mConnectionListener;

	public SmackImpl(MainService service) {
		this.mService = service;
		ConnectionConfiguration config = new ConnectionConfiguration(GlobalConstant.xmpp_host,
				GlobalConstant.xmpp_port, GlobalConstant.xmpp_service_name);
		// With reconnection off, the reconnecting callbacks below are left empty, and a lost
		// connection only reaches MainService through connectionClosed or connectionClosedOnError.
		config.setReconnectionAllowed(false); // 重连由MainService负责
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		mXMPPConnection = new XMPPConnection(config);
	}

	/**
	 * 以用户id登录，密码为保存的密码MD5(与注册、登录时发给服务器的相同)
	 */
	@Override
	public boolean login(String account, String password) throws CustomException {
		try {
			mXMPPConnection.connect();
		} catch (XMPPException e) {
			mService.postConnectionFailed(MainService.NETWORK_ERROR);
			throw new CustomException("xmpp connect failed: " + e.getMessage(), e);
		}
		// Listeners are added before authentication so that packets the server pushes as soon as
		// the session opens already find a handler.
		registerAllListener();
		try {
			mXMPPConnection.login(account, password, XMPP_RESOURCE);
		} catch (XMPPException e) {
			unregisterAllListener();
			mXMPPConnection.disconnect();
			return false;
		}
		// True only when the server accepted the credentials.
		return mXMPPConnection.isAuthenticated();
	}

	@Override
	public boolean logout() {
		// Same order as a refused login: listeners go first, so a logout is not reported as a
		// network error. The method always returns true.
		unregisterAllListener();
		if (mXMPPConnection.isConnected()) {
			mXMPPConnection.disconnect();
		}
		return true;
	}

	@Override
	public boolean isAuthenticated() {
		return mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
	}

	@Override
	public void sendMessage(Message message) {
		// When not authenticated the message is silently discarded, and the caller cannot tell.
		if (isAuthenticated()) {
			mXMPPConnection.sendPacket(message);
		}
	}

	/**
	 * 查询未读数，回复在mModifyListener中处理
	 */
	@Override
	public void sendServerPing() {
		if (isAuthenticated()) {
			// The reply arrives later and asynchronously, through mModifyListener and
			// receiveModify.
			ModifyPacket ping = new ModifyPacket();
			ping.setTo(MODIFY_SERVICE);
			mXMPPConnection.sendPacket(ping);
		}
	}

	/**
	 * Idempotent: each listener is added only while its field is null, so a second call does not
	 * deliver packets twice.
	 */
	public void registerAllListener() {
		if (mMessageListener == null) {
			mMessageListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// The filter below passes only chat-type Message packets, so this cast holds.
					receiveMessage((Message) packet);
				}
			};
			// Only Type.chat is handled; groupchat, normal, headline and error messages never
			// reach receiveMessage.
			mXMPPConnection.addPacketListener(mMessageListener, new MessageTypeFilter(Message.Type.chat));
		}
		if (mModifyListener == null) {
			mModifyListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					receiveModify((ModifyPacket) packet);
				}
			};
			mXMPPConnection.addPacketListener(mModifyListener, new PacketTypeFilter(ModifyPacket.class));
		}
		if (mConnectionListener == null) {
			mConnectionListener = new ConnectionListener() {
				@Override
				public void connectionClosed() {
					// A clean close and an error close are treated alike; MainService gets
					// NETWORK_ERROR in both cases.
					mService.postConnectionFailed(MainService.NETWORK_ERROR);
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					mService.postConnectionFailed(MainService.NETWORK_ERROR);
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}

				@Override
				public void reconnectionSuccessful() {
				}
			};
			mXMPPConnection.addConnectionListener(mConnectionListener);
		}
	}

	/**
	 * Harmless when nothing is registered, since each field is checked for null first.
	 */
	public void unregisterAllListener() {
		if (mMessageListener != null) {
			mXMPPConnection.removePacketListener(mMessageListener);
			mMessageListener = null;
		}
		if (mModifyListener != null) {
			mXMPPConnection.removePacketListener(mModifyListener);
			mModifyListener = null;
		}
		if (mConnectionListener != null) {
			mXMPPConnection.removeConnectionListener(mConnectionListener);
			mConnectionListener = null;
		}
	}

	/**
	 * 收到聊天消息：存入聊天记录、会话列表和未读，通知界面和通知栏
	 */
	private void receiveMessage(Message message) {
		String body = message.getBody();
		// Messages without a body are ignored entirely: nothing is stored, broadcast or notified.
		if (body == null) {
			return;
		}
		// parseName keeps the node part of the JID, e.g. "1024@host/drariria" gives "1024", which
		// is the sender's user id.
		String from = StringUtils.parseName(message.getFrom());
		// These properties come from the sender (MainActivityTest sets both); they are null when
		// absent.
		String nickName = (String) message.getProperty("nickName");
		String headImg = (String) message.getProperty("headImg");
		// The receipt time on this device's clock, not the time the message was sent.
		String time = DateUtil.date2Str(new Date());

		IMMessage msg = new IMMessage();
		msg.setFrom(from);
		msg.setNickName(nickName);
		msg.setHeadImg(headImg);
		msg.setContent(body);
		msg.setTime(time);
		msg.setMsgType(Constant.INCOMING);
		msg.setIsRead(Constant.UNREAD);
		// All three stores are written before any broadcast, so receivers that reload from them
		// already see the new message.
		MessageManager.getInstance(mService).saveIMMessage(msg);
		ConversationManager.getInstance(mService).saveConversion(msg);
		NoticeManager.getInstance(mService).saveNotice(from, body, time);

		mService.sendBroadcast(new Intent(Constant.NEW_MESSAGE_ACTION));
		mService.sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
		mService.sendBroadcast(new Intent("new_chatinfo"));
		mService.newMessage(from, nickName, headImg, body);
	}

	/**
	 * 未读数：每项大于0时发出界面等待的广播
	 */
	private void receiveModify(ModifyPacket modify) {
		// Each branch fires only for a count above zero; a reply with every count at zero produces
		// nothing.
		if (modify.getFriendReqCount() > 0) {
			mService.sendBroadcast(new Intent(Constant.NEW_FRIENDS));
			// The notification opens NewFriendsActivity under the fixed id
			// NEWFRIEND_NOTIFACTIONID, and its text carries the request count.
			mService.setNotiType(R.drawable.ic_launcher, mService.getString(R.string.new_friends),
					"您有" + modify.getFriendReqCount() + "个新的好友请求", NewFriendsActivity.class,
					GlobalConstant.NEWFRIEND_NOTIFACTIONID);
		}
		if (modify.getFriendAdded() > 0) {
			mService.sendBroadcast(new Intent(Constant.REFRESH_CONTACTS));
		}
		if (modify.getNewSameSessionFellow() > 0) {
			Intent intent = new Intent(Constant.NEW_SAME_SESSION_FELLOW);
			// This extra is an int, while unreadReplies and newWalletInfo below are sent as
			// Strings, so receivers must read each with the matching getter.
			intent.putExtra("newSameSessionFellow", modify.getNewSameSessionFellow());
			mService.sendBroadcast(intent);
		}
		if (modify.getUnreadReplies() > 0) {
			// Replies accumulate in preferences: with 3 stored and 2 reported, 5 is saved and "5"
			// is broadcast.
			int unreadReplies = PreferenceUtil.getPrefInt(mService, "user_info", 0, "unreadRepliesOld", 0)
					+ modify.getUnreadReplies();
			PreferenceUtil.setPrefInt(mService, "user_info", 0, "unreadRepliesOld", unreadReplies);
			Intent intent = new Intent(Constant.NEW_COMMENT);
			intent.putExtra("unreadReplies", String.valueOf(unreadReplies));
			mService.sendBroadcast(intent);
		}
		if (modify.getNewWalletInfo() > 0) {
			Intent intent = new Intent(Constant.NEW_WALLET_COUNT);
			intent.putExtra("newWalletInfo", String.valueOf(modify.getNewWalletInfo()));
			mService.sendBroadcast(intent);
		}
		if (modify.getNewSchoolsCircle() > 0) {
			mService.sendBroadcast(new Intent(Constant.NEW_SCHOOLS_CIRCLE));
		}
		if (modify.getNewCircleTopic() > 0) {
			mService.sendBroadcast(new Intent(Constant.NEW_CIRCLES_COUNT));
		}
		if (modify.getNewSchoolActivity() > 0) {
			mService.sendBroadcast(new Intent(Constant.NEW_ACTIVITY_COUNT));
		}
		if (modify.getNewTodayDonateInfo() > 0) {
			mService.sendBroadcast(new Intent(Constant.NEW_TODAY_COUNT));
		}
	}
}
