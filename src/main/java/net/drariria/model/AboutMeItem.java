/*
 * Data holder for one item: flat fields naming users, a comment, a time and a reward amount, plus
 * optional ActivityInfo and CircleInfo objects that carry their own image and comment lists. All
 * values, counts and money included, are kept as Strings, so callers parse them before doing
 * arithmetic. The nested types are static, so they can be built and filled on their own before
 * being attached with the setters. Lists are stored and returned by reference, so changing a
 * returned list changes the object that holds it.
 */
package net.drariria.model;

import java.util.ArrayList;

public class AboutMeItem {

	/**
	 * type is a free String; nothing here limits its values or ties it to which of activityInfo
	 * and circleInfo is set.
	 */
	private String type;
	/**
	 * The outer item holds copies of a comment's fields directly rather than a CommentItem.
	 */
	private String commentId;
	private String toUserId;
	private String toUserName;
	private String commentUserId;
	private String commentUserName;
	private String comment;
	private String modifyTime;
	private String headImg;
	/**
	 * startUserId and startUserName are kept apart from the commenter and target-user fields.
	 */
	private String startUserId;
	private String startUserName;
	/**
	 * Amount kept as text, in whatever format the setter received.
	 */
	private String rewardMoney;
	/**
	 * Either object may stay null; this class fills neither by itself.
	 */
	private ActivityInfo activityInfo;
	private CircleInfo circleInfo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	public String getRewardMoney() {
		return rewardMoney;
	}

	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}

	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	public CircleInfo getCircleInfo() {
		return circleInfo;
	}

	public void setCircleInfo(CircleInfo circleInfo) {
		this.circleInfo = circleInfo;
	}

	/**
	 * Image reference with a thumbnail URL and a full-size URL; imgId can be set, but this class
	 * offers no getter for it.
	 */
	public static class ImgItem {

		private String imgId;
		private String thumbUrl;
		private String orientUrl;

		public void setImgId(String imgId) {
			this.imgId = imgId;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}

		public String getOrientUrl() {
			return orientUrl;
		}

		public void setOrientUrl(String orientUrl) {
			this.orientUrl = orientUrl;
		}

	}

	/**
	 * Comment record with the same fields as the outer flat comment fields; commentId has a setter
	 * only.
	 */
	public static class CommentItem {

		private String commentId;
		private String comment;
		private String commentUserId;
		private String commentUserName;
		private String headImg;
		private String modifyTime;
		private String toUserId;
		private String toUserName;

		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getCommentUserId() {
			return commentUserId;
		}

		public void setCommentUserId(String commentUserId) {
			this.commentUserId = commentUserId;
		}

		public String getCommentUserName() {
			return commentUserName;
		}

		public void setCommentUserName(String commentUserName) {
			this.commentUserName = commentUserName;
		}

		public String getHeadImg() {
			return headImg;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		public String getToUserId() {
			return toUserId;
		}

		public void setToUserId(String toUserId) {
			this.toUserId = toUserId;
		}

		public String getToUserName() {
			return toUserName;
		}

		public void setToUserName(String toUserName) {
			this.toUserName = toUserName;
		}

	}

	/**
	 * commentCount is text and is not derived from commentList, so the two agree only if the
	 * caller keeps them in step.
	 */
	public static class CircleInfo {

		private String id;
		private String circleContent;
		private String topicContent;
		private String userId;
		private String userName;
		private String commentCount;
		/**
		 * videoInfo and soundInfostr are opaque Strings; nothing in this class parses them.
		 */
		private String videoInfo;
		private String soundInfostr;
		/**
		 * Both lists stay null, not empty, until a setter is called.
		 */
		private ArrayList<ImgItem> imgList;
		private ArrayList<CommentItem> commentList;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCircleContent() {
			return circleContent;
		}

		public void setCircleContent(String circleContent) {
			this.circleContent = circleContent;
		}

		public String getTopicContent() {
			return topicContent;
		}

		public void setTopicContent(String topicContent) {
			this.topicContent = topicContent;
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

		public String getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}

		public String getVideoInfo() {
			return videoInfo;
		}

		public void setVideoInfo(String videoInfo) {
			this.videoInfo = videoInfo;
		}

		public String getSoundInfostr() {
			return soundInfostr;
		}

		public void setSoundInfostr(String soundInfostr) {
			this.soundInfostr = soundInfostr;
		}

		public ArrayList<ImgItem> getImgList() {
			return imgList;
		}

		public void setImgList(ArrayList<ImgItem> imgList) {
			this.imgList = imgList;
		}

		public ArrayList<CommentItem> getCommentList() {
			return commentList;
		}

		public void setCommentList(ArrayList<CommentItem> commentList) {
			this.commentList = commentList;
		}

	}

	/**
	 * Same image and comment list shape as CircleInfo, with a title and content in place of the
	 * topic, video and sound fields.
	 */
	public static class ActivityInfo {

		private String id;
		private String activityTitle;
		private String activityContent;
		private String userId;
		private String userName;
		private String commentCount;
		private ArrayList<ImgItem> imgList;
		private ArrayList<CommentItem> commentList;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}

		public ArrayList<ImgItem> getImgList() {
			return imgList;
		}

		public void setImgList(ArrayList<ImgItem> imgList) {
			this.imgList = imgList;
		}

		public ArrayList<CommentItem> getCommentList() {
			return commentList;
		}

		public void setCommentList(ArrayList<CommentItem> commentList) {
			this.commentList = commentList;
		}

	}

	public static class soundInfo {
	}

}
