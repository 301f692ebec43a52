/*
 * Plain holder for one chat line: sender id, avatar, nickname, content and date, all kept as
 * Strings with no checks. Because chatDate is text, any ordering by it depends on the format the
 * caller writes.
 */
package net.drariria.model;

public class ConversionModleChat {

	private String fromId;
	private String headImg;
	private String nickName;
	private String chatContent;
	private String chatDate;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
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

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatDate() {
		return chatDate;
	}

	public void setChatDate(String chatDate) {
		this.chatDate = chatDate;
	}

}
