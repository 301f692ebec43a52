/*
 * Holds a friend's id, name, head image and sort key, and orders friends by that sort key. It is
 * Serializable and Comparable, so lists of friends can be sorted and passed whole.
 */
package net.drariria.vo;

import java.io.Serializable;

public class Friend implements Serializable, Comparable<Friend> {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String headImg;
	private String sortLetters;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Compares sortLetters ignoring case, e.g. "a" against "B" gives a negative result and "a"
	 * against "A" gives 0. Both objects need a non-null sortLetters, or this throws
	 * NullPointerException.
	 */
	public int compareTo(Friend another) {
		return sortLetters.compareToIgnoreCase(another.getSortLetters());
	}

}
