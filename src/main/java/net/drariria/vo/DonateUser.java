/*
 * Holds one donor entry as plain strings: user id, name, head image, donated amount and modify
 * time. It is Serializable so it can be passed whole.
 */
package net.drariria.vo;

import java.io.Serializable;

public class DonateUser implements Serializable {

	/**
	 * Keep this stable so serialized instances stay readable after field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String headImg;
	/**
	 * The amount is text, so any arithmetic on it needs parsing first.
	 */
	private String donateMoney;
	private String modifyTime;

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

	public String getDonateMoney() {
		return donateMoney;
	}

	public void setDonateMoney(String donateMoney) {
		this.donateMoney = donateMoney;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

}
