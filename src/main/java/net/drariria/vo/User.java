/*
 * Holds the account data for one user: id, name, images, group and school names, password, token,
 * a warned value, an int user type and an int tokenExpires. The accessors store and return values
 * with no checks.
 */
package net.drariria.vo;

public class User {

	private String userId;
	private String userName;
	private String headImg;
	private String backGroupImg;
	private String groupName;
	private String schoolName;
	/**
	 * Password and token are kept as plain strings in this object.
	 */
	private String password;
	private String token;
	/**
	 * The warned value is a string, not a boolean, so tests against it compare text.
	 */
	private String warned;
	private int userType;
	/**
	 * Defaults to 0 when never set; the unit of this int is not defined here.
	 */
	private int tokenExpires;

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

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getWarned() {
		return warned;
	}

	public void setWarned(String warned) {
		this.warned = warned;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getTokenExpires() {
		return tokenExpires;
	}

	public void setTokenExpires(int tokenExpires) {
		this.tokenExpires = tokenExpires;
	}

}
