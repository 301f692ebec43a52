/*
 * Chat message entity holding a packet id, sender, receiver and content. parseFrom builds one from
 * a smack Message. It strips the resource part after "/" from both addresses and decodes the body
 * through Utils.decodeText.
 */
package net.drariria.model;

import net.drariria.utils.Utils;

import org.jivesoftware.smack.packet.Message;

/**
 * 聊天消息对象
 * 
 */
public class TigMessageEntity {

	private String packetId;
	private String sender;
	private String receiver;
	private String content;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 
	 * @param message
	 *            smack获取的聊天对象
	 */
	public static TigMessageEntity parseFrom(Message message) {
		TigMessageEntity messageEntity = null;
		// Returns null, rather than throwing, when the message, its from or to address, or its
		// bodies are null; callers must check the result.
		if (message == null || message.getFrom() == null
				|| message.getTo() == null || message.getBodies() == null) {
			return messageEntity;
		}
		// For example, "user@host/res" splits to "user@host"; an address with no "/" is kept whole
		// as element 0.
		String[] user = message.getFrom().split("/");
		String sender = user[0];// 发送者
		String content = message.getBody();
		String packetId = message.getPacketID();
		content = Utils.decodeText(content);
		user = message.getTo().split("/");
		String receiver_value = user[0];
		messageEntity = new TigMessageEntity();
		messageEntity.setPacketId(packetId);
		messageEntity.setReceiver(receiver_value);
		messageEntity.setSender(sender);
		messageEntity.setContent(content);
		return messageEntity;
	}
}
