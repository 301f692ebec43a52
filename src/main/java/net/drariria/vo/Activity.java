/*
 * Holds one activity record: two ids, a modify time kept as text, a title, content text and a list
 * of Pic items. The accessors only store and return values, with no checks.
 */
package net.drariria.vo;

import java.util.ArrayList;

public class Activity {

	private String id;
	private String activityId;
	private String modifyTime;
	private String activityTitle;
	private String activityContent;
	/**
	 * The setter stores the given list reference, so the caller and this object share later
	 * changes to the list.
	 */
	private ArrayList<Pic> pics;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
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

	public ArrayList<Pic> getPics() {
		return pics;
	}

	public void setPics(ArrayList<Pic> pics) {
		this.pics = pics;
	}

}
