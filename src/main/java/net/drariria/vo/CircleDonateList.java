/*
 * Pairs a DonateUser list with a time string, both stored exactly as given.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleDonateList implements Serializable {

	private ArrayList<DonateUser> userList;

	public ArrayList<DonateUser> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<DonateUser> userList) {
		this.userList = userList;
	}

	public String getSysTime() {
		return SysTime;
	}

	public void setSysTime(String sysTime) {
		SysTime = sysTime;
	}

	/**
	 * Capitalized name; setSysTime assigns it without this because its parameter differs only in
	 * case.
	 */
	private String SysTime;

}
