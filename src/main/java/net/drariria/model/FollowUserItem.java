/*
 * Plain holder for one user: id, name, headImg, school and sex, each kept as a String with no
 * checks.
 */
package net.drariria.model;

public class FollowUserItem {

	private String userId;
	private String userName;
	private String headImg;
	private String schoolName;
	/**
	 * sex is free text; this class neither restricts nor maps its values.
	 */
	private String sex;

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

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
