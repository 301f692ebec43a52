/*
 * Plain data holder for one activity record, with a list of Pic images. Every attribute is kept as
 * a String, including the times, the planned money amount and the counts. Getters and setters only
 * store and return references, with no parsing, checks or defaults. Any field never set stays
 * null. getImgList returns the same list instance passed to setImgList, so a change made through
 * one reference is seen by every holder.
 */
package net.drariria.model;

import java.util.ArrayList;

import net.drariria.vo.Pic;

public class ActivitiesItem {
	private String activityId;
	private String userId;
	private String userName;
	private String activityTitle;
	/**
	 * This and the other time fields (raiseFinishTime, startTime, finishTime) are unparsed text,
	 * and this class imposes no date format on them.
	 */
	private String modifyTime;
	private String headImg;
	private String activityContent;
	private String raiseFinishTime;
	/**
	 * The money amount is text, so any caller doing arithmetic must parse it and handle null or
	 * non-numeric values itself.
	 */
	private String planMoney;
	/**
	 * The counts are strings, so comparing them as text puts "10" before "9"; parse them before
	 * sorting or adding.
	 */
	private String praisesCount;
	private String joinActivityCount;
	private String donateUserCount;
	private String activityPlace;
	private String finishTime;
	private String startTime;
	private String thanksWay;
	/**
	 * Declared as ArrayList rather than List, so setImgList needs an ArrayList instance; null is
	 * stored and returned unchanged.
	 */
	private ArrayList<Pic> imgList;
	
	
	public ArrayList<Pic> getImgList() {
		return imgList;
	}
	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}
	public String getActivityPlace() {
		return activityPlace;
	}
	public void setActivityPlace(String activityPlace) {
		this.activityPlace = activityPlace;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getThanksWay() {
		return thanksWay;
	}
	public void setThanksWay(String thanksWay) {
		this.thanksWay = thanksWay;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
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
	public String getActivityTitle() {
		return activityTitle;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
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
	public String getActivityContent() {
		return activityContent;
	}
	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}
	public String getRaiseFinishTime() {
		return raiseFinishTime;
	}
	public void setRaiseFinishTime(String raiseFinishTime) {
		this.raiseFinishTime = raiseFinishTime;
	}
	public String getPlanMoney() {
		return planMoney;
	}
	public void setPlanMoney(String planMoney) {
		this.planMoney = planMoney;
	}
	public String getPraisesCount() {
		return praisesCount;
	}
	public void setPraisesCount(String praisesCount) {
		this.praisesCount = praisesCount;
	}
	public String getJoinActivityCount() {
		return joinActivityCount;
	}
	public void setJoinActivityCount(String joinActivityCount) {
		this.joinActivityCount = joinActivityCount;
	}
	public String getDonateUserCount() {
		return donateUserCount;
	}
	public void setDonateUserCount(String donateUserCount) {
		this.donateUserCount = donateUserCount;
	}
	
	
}
