/*
 * One wallet entry. It names the rewarding and rewarded users by id, name and head images, and
 * holds a reward amount, a total amount and a modify time. All of these are strings stored as
 * given. MyWalletItem keeps these entries in its resultList. MyWallet itself does not implement
 * Serializable, unlike MyWalletItem.
 */
package net.drariria.model;

public class MyWallet {
	private String rewardsUserId;
	private String rewardsUserName;
	private String headImg;
	private String orientHeadImg;
	private String rewardsedUserId;
	private String rewardsedUserName;
	/**
	 * rewardMoney and totalRewardMoney are set independently; nothing here sums entries into the
	 * total, so whoever fills them keeps them consistent.
	 */
	private String rewardMoney;
	private String totalRewardMoney;
	private String modifyTime;
	
	public String getRewardsUserId() {
		return rewardsUserId;
	}
	public void setRewardsUserId(String rewardsUserId) {
		this.rewardsUserId = rewardsUserId;
	}
	public String getRewardsUserName() {
		return rewardsUserName;
	}
	public void setRewardsUserName(String rewardsUserName) {
		this.rewardsUserName = rewardsUserName;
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
	public String getRewardMoney() {
		return rewardMoney;
	}
	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}
	public String getTotalRewardMoney() {
		return totalRewardMoney;
	}
	public void setTotalRewardMoney(String totalRewardMoney) {
		this.totalRewardMoney = totalRewardMoney;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
