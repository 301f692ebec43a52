/*
 * Holds a full user profile: identity and images, school and personal details, relationship
 * markers, income and activity counters, sex and user type as ints, two long time values, a Pic
 * list and a Circle list. It is Serializable so the whole profile can be passed at once. Every
 * accessor only stores or returns its field.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.ArrayList;

import net.drariria.model.Circle;

public class UserInfo implements Serializable {

	/**
	 * Keep this value fixed so stored or passed profiles still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identity and image fields; the head image fields are separate strings and are not derived
	 * from each other here.
	 */
	private String userId;
	private String userName;
	private String headImg;
	private String orientHeadImg;
	private String backGroupImg;
	private String schoolName;
	private String className;
	/**
	 * School and personal details are all text; nothing here parses or checks their format.
	 */
	private String schoolTime;
	private String city;
	private String homeTown;
	private String maritalStatus;
	private String age;
	private String individuality;
	private String groupName;
	/**
	 * Admins is one string; any splitting into several entries happens outside this class.
	 */
	private String admins;
	private String des;
	private String graduateTime;
	/**
	 * Despite its name this is a single String, not a collection.
	 */
	private String schoolEntredList;
	private String companyDes;
	/**
	 * Relationship markers are strings, so callers compare their text rather than testing a
	 * boolean.
	 */
	private String isFollowed;
	private String isFriend;
	private String deFriend;
	/**
	 * Income amounts are text, so arithmetic or comparison needs parsing first.
	 */
	private String remainIncome;
	private String totalIncome;
	/**
	 * Every counter is a string, so totalling or sorting them means parsing each, and a missing
	 * value stays null rather than 0.
	 */
	private String favsCount;
	private String postActivityCount;
	private String userCircleCount;
	private String userFollowSchoolCount;
	private String activityJoinCount;
	private String followerCount;
	private String fanCount;
	private String userDonateActivityCount;
	private String userDonateCircleCount;
	private String activityDonateCount;
	private String circleDonateCount;
	/**
	 * Sex and user type are ints that default to 0 when unset; their codes are not defined here.
	 */
	private int sex;
	private int userType;
	/**
	 * Both time values are longs and default to 0 when unset; the unit is not set by this class.
	 */
	private long entranceTime;
	private long birthday;
	/**
	 * Java serialization of this object succeeds only if the Pic elements are serializable too.
	 */
	private ArrayList<Pic> imgList;
	/**
	 * The same rule applies to the Circle elements when the profile is serialized.
	 */
	private ArrayList<Circle> circleList;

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

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolTime() {
		return schoolTime;
	}

	public void setSchoolTime(String schoolTime) {
		this.schoolTime = schoolTime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIndividuality() {
		return individuality;
	}

	public void setIndividuality(String individuality) {
		this.individuality = individuality;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAdmins() {
		return admins;
	}

	public void setAdmins(String admins) {
		this.admins = admins;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getGraduateTime() {
		return graduateTime;
	}

	public void setGraduateTime(String graduateTime) {
		this.graduateTime = graduateTime;
	}

	public String getSchoolEntredList() {
		return schoolEntredList;
	}

	public void setSchoolEntredList(String schoolEntredList) {
		this.schoolEntredList = schoolEntredList;
	}

	public String getCompanyDes() {
		return companyDes;
	}

	public void setCompanyDes(String companyDes) {
		this.companyDes = companyDes;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getDeFriend() {
		return deFriend;
	}

	public void setDeFriend(String deFriend) {
		this.deFriend = deFriend;
	}

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public String getFavsCount() {
		return favsCount;
	}

	public void setFavsCount(String favsCount) {
		this.favsCount = favsCount;
	}

	public String getPostActivityCount() {
		return postActivityCount;
	}

	public void setPostActivityCount(String postActivityCount) {
		this.postActivityCount = postActivityCount;
	}

	public String getUserCircleCount() {
		return userCircleCount;
	}

	public void setUserCircleCount(String userCircleCount) {
		this.userCircleCount = userCircleCount;
	}

	public String getUserFollowSchoolCount() {
		return userFollowSchoolCount;
	}

	public void setUserFollowSchoolCount(String userFollowSchoolCount) {
		this.userFollowSchoolCount = userFollowSchoolCount;
	}

	public String getActivityJoinCount() {
		return activityJoinCount;
	}

	public void setActivityJoinCount(String activityJoinCount) {
		this.activityJoinCount = activityJoinCount;
	}

	public String getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(String followerCount) {
		this.followerCount = followerCount;
	}

	public String getFanCount() {
		return fanCount;
	}

	public void setFanCount(String fanCount) {
		this.fanCount = fanCount;
	}

	public String getUserDonateActivityCount() {
		return userDonateActivityCount;
	}

	public void setUserDonateActivityCount(String userDonateActivityCount) {
		this.userDonateActivityCount = userDonateActivityCount;
	}

	public String getUserDonateCircleCount() {
		return userDonateCircleCount;
	}

	public void setUserDonateCircleCount(String userDonateCircleCount) {
		this.userDonateCircleCount = userDonateCircleCount;
	}

	public String getActivityDonateCount() {
		return activityDonateCount;
	}

	public void setActivityDonateCount(String activityDonateCount) {
		this.activityDonateCount = activityDonateCount;
	}

	public String getCircleDonateCount() {
		return circleDonateCount;
	}

	public void setCircleDonateCount(String circleDonateCount) {
		this.circleDonateCount = circleDonateCount;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * Returns 0 if the value was never set, so callers that format it as a date should handle 0
	 * first.
	 */
	public long getEntranceTime() {
		return entranceTime;
	}

	public void setEntranceTime(long entranceTime) {
		this.entranceTime = entranceTime;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	/**
	 * May return null if no list was set; the returned list is the stored instance itself, not a
	 * copy.
	 */
	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

	public ArrayList<Circle> getCircleList() {
		return circleList;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through
	 * getCircleList.
	 */
	public void setCircleList(ArrayList<Circle> circleList) {
		this.circleList = circleList;
	}

}
