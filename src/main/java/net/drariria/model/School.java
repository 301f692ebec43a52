/*
 * Holder for a school name and its followed flag; followed is a String, so callers compare text
 * rather than a boolean.
 */
package net.drariria.model;

public class School {

	private String schoolName;
	private String followed;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}

}
