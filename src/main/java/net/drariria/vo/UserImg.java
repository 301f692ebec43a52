/*
 * Holds one image-bearing record with fields for both activity and circle details, plus a user's
 * name, id and head images and a Pic list. All values are Strings stored as given, and every
 * accessor only reads or writes its field. With no serialVersionUID declared, Java derives the
 * stream id from the class's members, so adding or removing a field makes copies written earlier
 * unreadable.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserImg implements Serializable {

	private String headImg;

	private String orientHeadImg;

	private String userId;

	private String userName;

	private String activityTitle;

	private String activityId;

	/**
	 * Any text is accepted. The setters allow any mix of activity and circle fields, so keeping
	 * them matched to imgType is left to the caller.
	 */
	private String imgType;

	/**
	 * circleId and circleContent are independent of activityId and activityContent; setting one
	 * pair never clears the other.
	 */
	private String circleId;

	private String circleContent;

	/**
	 * Set and returned by reference with no copy, and null until setImgList is called.
	 */
	private ArrayList<Pic> imgList;

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	private String activityContent;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * startTime, raiseFinishTime and finishTime are plain text; no order among them is checked.
	 */
	private String startTime;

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

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public String getRaiseFinishTime() {
		return raiseFinishTime;
	}

	public void setRaiseFinishTime(String raiseFinishTime) {
		this.raiseFinishTime = raiseFinishTime;
	}

	private String raiseFinishTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	private String finishTime;

	private String modifyTime;

	public String getCircleContent() {
		return circleContent;
	}

	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

}
