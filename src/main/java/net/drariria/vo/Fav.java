/*
 * Holds one favourite entry that carries fields for both an activity and a circle, plus the
 * owner's id, name and head image, a modify time, sound info, an activity flag, a type number and
 * a list of Img items. Which group of fields is filled is not decided in this class.
 */
package net.drariria.vo;

import java.util.ArrayList;

import net.drariria.model.Img;

public class Fav {

	private String activityId;
	private String circleId;
	private String activityTitle;
	private String activityContent;
	private String circleContent;
	private String headImg;
	private String userId;
	private String userName;
	private String modifyTime;
	private String soundInfo;
	/**
	 * A boolean that defaults to false; its getter is named getIsActivty, which matters to any
	 * code or mapper that finds properties by accessor name.
	 */
	private boolean isActivty;
	/**
	 * Defaults to 0 when unset; its values are not checked here.
	 */
	private int typeItem;
	/**
	 * Uses Img from the model package, not Pic or Image, so lists from the other classes cannot be
	 * assigned here without conversion.
	 */
	private ArrayList<Img> imgList;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getCircleContent() {
		return circleContent;
	}

	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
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

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getSoundInfo() {
		return soundInfo;
	}

	public void setSoundInfo(String soundInfo) {
		this.soundInfo = soundInfo;
	}

	public boolean getIsActivty() {
		return isActivty;
	}

	public void setIsActivty(boolean isActivty) {
		this.isActivty = isActivty;
	}

	public int getTypeItem() {
		return typeItem;
	}

	public void setTypeItem(int typeItem) {
		this.typeItem = typeItem;
	}

	public ArrayList<Img> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Img> imgList) {
		this.imgList = imgList;
	}

}
