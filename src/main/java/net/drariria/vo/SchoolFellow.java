/*
 * Holds one schoolmate entry with id, name, head image, age, career, distance, sex and friend
 * status, all as strings.
 */
package net.drariria.vo;

public class SchoolFellow {

	private String userId;
	private String userName;
	private String headImg;
	/**
	 * Age, distance, sex and friend status are text, so numeric or flag checks must parse or
	 * compare strings.
	 */
	private String age;
	private String career;
	private String distance;
	private String sex;
	private String friendStatus;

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

}
