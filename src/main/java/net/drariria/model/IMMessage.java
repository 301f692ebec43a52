/*
 * Holder for one chat message: sender, content, time, sender display data, and three int flags for
 * status, message type and read state. The flag values come from callers; SmackImpl, for example,
 * stores incoming messages with Constant.INCOMING and Constant.UNREAD.
 */
package net.drariria.model;

public class IMMessage {

	/**
	 * id has a setter but no getter, so it can be stored but not read back through this class.
	 */
	private Integer id;
	private String content;
	private String from;
	private String time;
	private String headImg;
	private String nickName;
	private int status;
	private int msgType;
	private int isRead;

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

}
