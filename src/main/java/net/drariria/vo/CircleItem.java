/*
 * Carries one entry's author details, text, sound and video links, counters, Image, Comment and
 * DonateUser lists, and an optional nested CircleItem in retweeted_status. Accessors only read or
 * write their field; nothing is derived or validated. Counters other than repostCount are ints and
 * read 0 until set. Flags mix an int (isFav) with Strings (isDonated, followedMe, isFollowed).
 * Serializing or printing an instance walks the whole graph, so its lists and the nested item are
 * written or printed with it.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleItem extends BaseItem implements Serializable {
	/**
	 * Fixed version id: adding a field keeps older serialized copies readable, with the new field
	 * left at its default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 微博ID
	 */
	private String id;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 用户头像地址（中图）
	 */
	private String headImg;
	/**
	 * 用户头像地址（原图）
	 */
	private String orientHeadImg;
	/**
	 * 用户昵称
	 */
	private String userName;
	/**
	 * 微博发表时间
	 */
	private String modifyTime;
	/**
	 * 是否已收藏，0为否，1为是
	 */
	private int isFav;

	/**
	 * 是否打赏，0：未打赏，1：打赏
	 */
	private String isDonated;

	/**
	 * 话题ID
	 */
	private String topicId;
	/**
	 * 微博内容
	 */
	private String topicContent;
	/**
	 * 语音地址
	 */
	private String soundInfo;
	/**
	 * 评论数
	 */
	private int commentCount;
	/**
	 * 打赏数
	 */
	private int donateCount;
	/**
	 * 收藏数
	 */
	private int favsCount;
	/**
	 * Lists hold the caller's ArrayList directly and stay null until set; each element must be
	 * serializable for the whole item to serialize.
	 */
	private ArrayList<Image> imgList;
	private ArrayList<Comment> commentList;
	private ArrayList<DonateUser> donateUserList;
	private String fromWhere;

	/**
	 * An int like most counters, so an unset share count reads 0 rather than null.
	 */
	private int shareCount;

	/**
	 * Plain int with no named values here; an unset type reads 0, so 0 cannot be told apart from
	 * never set.
	 */
	private int type;

	public String getSchoolTime() {
		return schoolTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSchoolTime(String schoolTime) {
		this.schoolTime = schoolTime;
	}

	/**
	 * Kept as text and printed last by toString.
	 */
	private String schoolTime;

	public CircleItem getRetweeted_status() {
		return retweeted_status;
	}

	/**
	 * Links another CircleItem. The chain must end in null, because toString prints the nested
	 * item through its own toString, and a loop back to an earlier item would recurse until the
	 * stack runs out.
	 */
	public void setRetweeted_status(CircleItem retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	/***
	 * 转发状态字段
	 */
	private CircleItem retweeted_status;

	/**
	 * @return 微博ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *            : 微博ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return 用户ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 
	 * @param userId
	 *            : 用户ID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return 用户头像地址（中图）
	 */
	public String getHeadImg() {
		return headImg;
	}

	/**
	 * 
	 * @param headImg
	 *            : 用户头像地址（中图）
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * @return 用户头像地址（原图）
	 */
	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	/**
	 * 
	 * @param orientHeadImg
	 *            : 用户头像地址（原图）
	 */
	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	/**
	 * @return 用户昵称
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 
	 * @param userName
	 *            : 用户昵称
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return 微博发表时间
	 */
	public String getModifyTime() {
		return modifyTime;
	}

	/**
	 * 
	 * @param modifyTime
	 *            : 微博发表时间
	 */
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * @return 是否已收藏，0为否，1为是
	 */
	public int getIsFav() {
		return isFav;
	}

	/**
	 * 
	 * @param isFav
	 *            : 是否已收藏，0为否，1为是
	 */
	public void setIsFav(int isFav) {
		// Accepts any int; nothing limits it to the two documented values.
		this.isFav = isFav;
	}

	/**
	 * @return 是否已打赏，0为否，1为是
	 */
	public String getIsDonated() {
		return isDonated;
	}

	/**
	 * 
	 * @param isDonated
	 *            : 是否已打赏，0为否，1为是
	 */
	public void setIsDonated(String isDonated) {
		// Takes a String while isFav takes an int, so the two flags are compared differently: this
		// one with equals, that one with ==.
		this.isDonated = isDonated;
	}

	/**
	 * @return 话题ID
	 */
	public String getTopicId() {
		return topicId;
	}

	/**
	 * 
	 * @param topicId
	 *            : 话题ID
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * @return 微博内容
	 */
	public String getTopicContent() {
		return topicContent;
	}

	/**
	 * 
	 * @param topicContent
	 *            : 微博内容
	 */
	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	/**
	 * @return 语音地址
	 */
	public String getSoundInfo() {
		return soundInfo;
	}

	/**
	 * 
	 * @param soundInfo
	 *            : 语音地址
	 */
	public void setSoundInfo(String soundInfo) {
		this.soundInfo = soundInfo;
	}

	/**
	 * @return 评论数
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * 
	 * @param commentCount
	 *            : 评论数
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return 打赏数
	 */
	public int getDonateCount() {
		return donateCount;
	}

	/**
	 * 
	 * @param donateCount
	 *            : 打赏数
	 */
	public void setDonateCount(int donateCount) {
		this.donateCount = donateCount;
	}

	/**
	 * @return 收藏数
	 */
	public int getFavsCount() {
		return favsCount;
	}

	/**
	 * 
	 * @param favsCount
	 *            : 收藏数
	 */
	public void setFavsCount(int favsCount) {
		this.favsCount = favsCount;
	}

	/**
	 * @return 图片
	 */
	public ArrayList<Image> getImgList() {
		return imgList;
	}

	/**
	 * 
	 * @param imgList
	 *            : 图片链接
	 */
	public void setImgList(ArrayList<Image> imgList) {
		this.imgList = imgList;
	}

	/**
	 * @return 评论列表
	 */
	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * 
	 * @param commentList
	 *            : 评论列表
	 */
	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public String getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	/**
	 * sex, followedMe and isFollowed are free Strings; nothing here limits their values.
	 */
	private String sex;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFollowedMe() {
		return followedMe;
	}

	public void setFollowedMe(String followedMe) {
		this.followedMe = followedMe;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	private String followedMe;

	private String isFollowed;

	/**
	 * 
	 * @return 打赏用户列表
	 */
	public ArrayList<DonateUser> getDonateUserList() {
		// Returns the stored list itself, so adding a donor through it also changes this item.
		return donateUserList;
	}

	/**
	 * 
	 * @param donateUserList
	 *            : 打赏用户列表
	 */
	public void setDonateUserList(ArrayList<DonateUser> donateUserList) {
		this.donateUserList = donateUserList;
	}

	public String getRepostCount() {
		return repostCount;
	}

	public void setRepostCount(String repostCount) {
		this.repostCount = repostCount;
	}

	/**
	 * Unlike the other counters this one is a String, so it is null until set and needs parsing
	 * before any arithmetic.
	 */
	private String repostCount;

	/**
	 * @return 视频url
	 */
	public String getVideoInfo() {
		return videoInfo;
	}

	/**
	 * @param videoInfo
	 *            视频url
	 */
	public void setVideoInfo(String videoInfo) {
		// Stored as given; no URL format is checked, as with soundInfo.
		this.videoInfo = videoInfo;
	}

	/**
	 * 视频url
	 */
	private String videoInfo;

	/**
	 * Builds one bracketed line listing every field. Lists print through ArrayList's toString,
	 * which calls each element's toString, so Image entries appear in their own Image [...] form
	 * and null fields print as null.
	 */
	@Override
	public String toString() {
		return "CircleItem [id=" + id + ", userId=" + userId + ", headImg="
				+ headImg + ", orientHeadImg=" + orientHeadImg + ", userName="
				+ userName + ", modifyTime=" + modifyTime + ", isFav=" + isFav
				+ ", isDonated=" + isDonated + ", topicId=" + topicId
				+ ", topicContent=" + topicContent + ", soundInfo=" + soundInfo
				+ ", commentCount=" + commentCount + ", donateCount="
				+ donateCount + ", favsCount=" + favsCount + ", imgList="
				+ imgList + ", commentList=" + commentList
				+ ", donateUserList=" + donateUserList + ", fromWhere="
				+ fromWhere + ", shareCount=" + shareCount + ", repostCount="
				+ repostCount + ", sex=" + sex + ", followedMe=" + followedMe
				+ ", isFollowed=" + isFollowed + ", videoInfo=" + videoInfo
				+ ", retweeted_status=" + retweeted_status + ", type=" + type
				+ ", schoolTime=" + schoolTime + "]";
	}

}
