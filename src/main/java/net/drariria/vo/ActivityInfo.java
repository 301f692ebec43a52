/*
 * Holds one activity record as a plain bean. Every scalar is a String, including counts, flags,
 * money and times, and each accessor only reads or writes its own field with no parsing, defaults
 * or checks. BaseItem declares no members, so extending it only lets an instance be used where a
 * BaseItem is expected. As a Serializable, an instance is written together with its Pic and
 * Comment lists, so any element that is not serializable makes writing fail. With no
 * serialVersionUID declared, Java derives one from the class's members, so changing fields breaks
 * reading copies written before.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.List;

public class ActivityInfo extends BaseItem implements Serializable {

	/**
	 * 全部活动参会人员  
	 */
	private String joinActivityCount;

	private String orientHeadImg;
    
    private String  userName;
    
    /**
     * A String like the other flags; any text is accepted, so callers decide what counts as set.
     */
    private String isDoanted;

	private String finishTime;
	
	private String isPraised;
	
	private String favsCount;
	private String modifyTime;
	
	/**
	 * Neither the setter nor the getter copies: the list passed in is the one handed back, so
	 * changes made through either side show up in this object.
	 */
	private List<Pic> imgList;
	public List<Pic> getImgList() {
		return imgList;
	}


	public void setImgList(List<Pic> imgList) {
		this.imgList = imgList;
	}


	public List<Comment> getCommentList() {
		return commentList;
	}


	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
	
	/**
	 * Shared the same way as imgList, and null until setCommentList is called, so callers must
	 * check it before iterating.
	 */
	private List<Comment> commentList;
	

	public String getPlanMoney() {
		return planMoney;
	}


	public void setPlanMoney(String planMoney) {
		this.planMoney = planMoney;
	}


	public String getIsFav() {
		return isFav;
	}


	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}


	private String isFav;


	/**
	 * Text, not a number: adding or comparing amounts means parsing it first, which throws on null
	 * or non-numeric values.
	 */
	private String planMoney;


	public String getActivityContent() {
		return activityContent;
	}


	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}


	public String getActivityPlace() {
		return activityPlace;
	}


	public void setActivityPlace(String activityPlace) {
		this.activityPlace = activityPlace;
	}




	public String getDonateUserCount() {
		return donateUserCount;
	}


	public void setDonateUserCount(String donateUserCount) {
		this.donateUserCount = donateUserCount;
	}


	public String getPubCity() {
		return pubCity;
	}


	public void setPubCity(String pubCity) {
		this.pubCity = pubCity;
	}


	public String getCommentCount() {
		return commentCount;
	}


	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}


	private String activityContent;


	private String activityPlace;



	/**
	 * Counts here are Strings too, so an unset count is null rather than 0.
	 */
	private String donateUserCount;
	
	private String pubCity;
	
	private String commentCount;
	
	public String getActivityId() {
		return activityId;
	}


	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}


	/**
	 * Kept apart from id; setting either one leaves the other unchanged.
	 */
	private String activityId;


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getStartTime() {
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public String getPraisesCount() {
		return praisesCount;
	}


	public void setPraisesCount(String praisesCount) {
		this.praisesCount = praisesCount;
	}


	public String getActivityTitle() {
		return activityTitle;
	}


	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}


	public String getHeadImg() {
		return headImg;
	}


	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}


	public String getThanksWay() {
		return thanksWay;
	}


	public void setThanksWay(String thanksWay) {
		this.thanksWay = thanksWay;
	}


	public String getRaiseFinishTime() {
		return raiseFinishTime;
	}


	public void setRaiseFinishTime(String raiseFinishTime) {
		this.raiseFinishTime = raiseFinishTime;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String id;

	private String startTime;

	private String praisesCount;

	private String activityTitle;

	private String headImg;

	private String thanksWay;

	/**
	 * startTime, finishTime and raiseFinishTime are free text; no order between them is enforced
	 * here.
	 */
	private String raiseFinishTime;

	private String userId;


	public String getJoinActivityCount() {
		return joinActivityCount;
	}


	public void setJoinActivityCount(String joinActivityCount) {
		this.joinActivityCount = joinActivityCount;
	}


	public String getOrientHeadImg() {
		return orientHeadImg;
	}


	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getIsDoanted() {
		return isDoanted;
	}


	public void setIsDoanted(String isDoanted) {
		this.isDoanted = isDoanted;
	}


	public String getFinishTime() {
		return finishTime;
	}


	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}


	public String getIsPraised() {
		return isPraised;
	}


	public void setIsPraised(String isPraised) {
		this.isPraised = isPraised;
	}


	public String getFavsCount() {
		return favsCount;
	}


	public void setFavsCount(String favsCount) {
		this.favsCount = favsCount;
	}


	public String getModifyTime() {
		return modifyTime;
	}


	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}


	public String getIsJoined() {
		return isJoined;
	}


	public void setIsJoined(String isJoined) {
		this.isJoined = isJoined;
	}


	private String isJoined;

}
