/*
 * Serializable message record in which type is a free String and text, sound, file and image data
 * sit in separate fields. Which of msg, fileId, soundUrl, thumbUrl and orientUrl are filled is
 * left to the caller; nothing here checks them against type.
 */
package net.drariria.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String msg;
	private String time;
	private String fileId;
	private String soundUrl;
	private String thumbUrl;
	private String orientUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

}
