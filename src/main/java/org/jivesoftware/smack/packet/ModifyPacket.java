/*
 * IQ packet that holds counters of new or unread items (friend requests, conversations, replies,
 * reports, topics, donations, wallet, circles, same-session fellows), two push ids with their
 * descriptions, and an Android version code. When the packet is written out, getChildElementXML
 * produces only an empty query element in the drariria:iq:modify namespace. None of the fields
 * appear in that XML. They exist only on the object, where the getters and setters reach them.
 */
package org.jivesoftware.smack.packet;

public class ModifyPacket extends IQ {
	/**
	 * The element name and the namespace together identify this IQ's child element, and
	 * getChildElementXML joins them into one tag.
	 */
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "drariria:iq:modify";

	/**
	 * Every counter is an int that stays 0 until its setter runs, so a 0 cannot be told apart from
	 * a value that was never set.
	 */
	private int friendReqCount;
	private int friendAdded;
	private int converReqCount;
	private int conversactionCount;
	private int unreadReplies;
	private int unreadReports;
	private int unreadTopics;
	private int unreadPushActivityId;
	/**
	 * The push descriptions are null until they are set, unlike the int fields beside them, which
	 * start at 0.
	 */
	private String pushActivityDes;
	private int unreadPushCircleId;
	private String pushCircleDes;
	private int newTodayDonateInfo;
	private int newCircleTopic;
	private int newSchoolActivity;
	/**
	 * This is the only int here that is neither a count nor a push id; it holds a version code.
	 */
	private int androidVersionCode;
	private int newWalletInfo;
	private int newSchoolsCircle;
	private int newSameSessionFellow;

	public int getFriendReqCount() {
		return friendReqCount;
	}

	public void setFriendReqCount(int friendReqCount) {
		this.friendReqCount = friendReqCount;
	}

	public int getFriendAdded() {
		return friendAdded;
	}

	public void setFriendAdded(int friendAdded) {
		this.friendAdded = friendAdded;
	}

	public int getConverReqCount() {
		return converReqCount;
	}

	public void setConverReqCount(int converReqCount) {
		this.converReqCount = converReqCount;
	}

	public int getConversactionCount() {
		return conversactionCount;
	}

	public void setConversactionCount(int conversactionCount) {
		this.conversactionCount = conversactionCount;
	}

	public int getUnreadReplies() {
		return unreadReplies;
	}

	public void setUnreadReplies(int unreadReplies) {
		this.unreadReplies = unreadReplies;
	}

	public int getUnreadReports() {
		return unreadReports;
	}

	public void setUnreadReports(int unreadReports) {
		this.unreadReports = unreadReports;
	}

	public int getUnreadTopics() {
		return unreadTopics;
	}

	public void setUnreadTopics(int unreadTopics) {
		this.unreadTopics = unreadTopics;
	}

	public int getUnreadPushActivityId() {
		return unreadPushActivityId;
	}

	public void setUnreadPushActivityId(int unreadPushActivityId) {
		this.unreadPushActivityId = unreadPushActivityId;
	}

	public String getPushActivityDes() {
		return pushActivityDes;
	}

	public void setPushActivityDes(String pushActivityDes) {
		this.pushActivityDes = pushActivityDes;
	}

	public int getUnreadPushCircleId() {
		return unreadPushCircleId;
	}

	public void setUnreadPushCircleId(int unreadPushCircleId) {
		this.unreadPushCircleId = unreadPushCircleId;
	}

	public String getPushCircleDes() {
		return pushCircleDes;
	}

	public void setPushCircleDes(String pushCircleDes) {
		this.pushCircleDes = pushCircleDes;
	}

	public int getNewTodayDonateInfo() {
		return newTodayDonateInfo;
	}

	public void setNewTodayDonateInfo(int newTodayDonateInfo) {
		this.newTodayDonateInfo = newTodayDonateInfo;
	}

	public int getNewCircleTopic() {
		return newCircleTopic;
	}

	public void setNewCircleTopic(int newCircleTopic) {
		this.newCircleTopic = newCircleTopic;
	}

	public int getNewSchoolActivity() {
		return newSchoolActivity;
	}

	public void setNewSchoolActivity(int newSchoolActivity) {
		this.newSchoolActivity = newSchoolActivity;
	}

	public int getAndroidVersionCode() {
		return androidVersionCode;
	}

	public void setAndroidVersionCode(int androidVersionCode) {
		this.androidVersionCode = androidVersionCode;
	}

	public int getNewWalletInfo() {
		return newWalletInfo;
	}

	public void setNewWalletInfo(int newWalletInfo) {
		this.newWalletInfo = newWalletInfo;
	}

	public int getNewSchoolsCircle() {
		return newSchoolsCircle;
	}

	public void setNewSchoolsCircle(int newSchoolsCircle) {
		this.newSchoolsCircle = newSchoolsCircle;
	}

	public int getNewSameSessionFellow() {
		return newSameSessionFellow;
	}

	public void setNewSameSessionFellow(int newSameSessionFellow) {
		this.newSameSessionFellow = newSameSessionFellow;
	}

	/**
	 * The output is built by concatenation and is the same for every instance: ELEMENT query and
	 * NAMESPACE drariria:iq:modify give <query xmlns="drariria:iq:modify"/>, whatever counters
	 * were set.
	 */
	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}

}
