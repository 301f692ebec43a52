/*
 * Data for one feed entry. It records a reward from one user to another, with ids, names, head
 * images, the related activity, the reward amount, a modify time and a type string. The entry can
 * also carry lists of the nested AdItem and AppItem. All fields are stored and returned as given,
 * with no checks, and stay null until set. The nested classes implement Serializable; DynamicItem
 * itself is not declared Serializable.
 */
package net.drariria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicItem {
	/**
	 * The rewardsUser* fields and the rewardsed* fields describe two different users of one
	 * reward; keep each setter paired with its own field when editing.
	 */
	private String rewardsUserId;
	private String rewardsUserName;
	private String headImg;
	private String orientHeadImg;
	private String rewardsedUserId;
	private String rewardsedUserName;
	private String activityName;
	private String activityId;
	/**
	 * The reward amount is text; parse it before any arithmetic.
	 */
	private String rewardMoney;
	private String modifyTime;
	/**
	 * Free text; nothing here limits its values or ties a value to which of the lists is filled.
	 */
	private String type;
	private ArrayList<AdItem> adList;
	private ArrayList<AppItem> appList;

	
	
	public ArrayList<AppItem> getAppList() {
		return appList;
	}
	public void setAppList(ArrayList<AppItem> appList) {
		this.appList = appList;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getRewardsUserId() {
		return rewardsUserId;
	}
	public void setRewardsUserId(String rewardsUserId) {
		this.rewardsUserId = rewardsUserId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRewardsUserName() {
		return rewardsUserName;
	}
	public void setRewardsUserName(String rewardsUserName) {
		this.rewardsUserName = rewardsUserName;
	}
	public ArrayList<AdItem> getAdList() {
		return adList;
	}
	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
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
	public String getRewardsedUserId() {
		return rewardsedUserId;
	}
	public void setRewardsedUserId(String rewardsedUserId) {
		this.rewardsedUserId = rewardsedUserId;
	}
	public String getRewardsedUserName() {
		return rewardsedUserName;
	}
	public void setRewardsedUserName(String rewardsedUserName) {
		this.rewardsedUserName = rewardsedUserName;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getRewardMoney() {
		return rewardMoney;
	}
	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}
	
	/**
	 * Shares its simple name with AdListParent.AdItem and TodayDynamic.AdItem but has different
	 * fields (adImg, adUrl), so references must name the enclosing class intended.
	 */
	public static class AdItem implements Serializable
	{
		private String adImg;
		private String adUrl;
		public String getAdImg() {
			return adImg;
		}
		public void setAdImg(String adImg) {
			this.adImg = adImg;
		}
		public String getAdUrl() {
			return adUrl;
		}
		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}
		
	}
	
	/**
	 * Describes one app by platform, name and logo, all as strings; it declares no
	 * serialVersionUID.
	 */
	public static class AppItem implements Serializable{

		private String appPlatform;
		private String appName;
		private String appLogo;
		public String getAppPlatform() {
			return appPlatform;
		}
		public void setAppPlatform(String appPlatform) {
			this.appPlatform = appPlatform;
		}
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getAppLogo() {
			return appLogo;
		}
		public void setAppLogo(String appLogo) {
			this.appLogo = appLogo;
		}
		
	}
}
