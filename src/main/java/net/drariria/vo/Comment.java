/*
 * Holds one comment: its id, the author's id and name, the name of the user it addresses, the
 * text, a modify time and a head image reference. It implements Serializable, so instances can be
 * written to a stream, for example an Intent extra.
 */
package net.drariria.vo;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * Fixed at 1; if changed, Java deserialization of data written with the old value fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String commentId;
	private String commentUserId;
	private String commentUserName;
	/**
	 * Stored on its own, with no link to the author fields; null or empty simply means no value
	 * was set.
	 */
	private String toUserName;
	private String comment;
	private String modifyTime;
	private String headImg;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
