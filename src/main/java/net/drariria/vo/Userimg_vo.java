/*
 * Plain holder for a system time string, a background image string and a list of UserImg entries,
 * each set and read through a getter and setter with no checks.
 */
package net.drariria.vo;

import java.util.List;

public class Userimg_vo {

	private String sysTime;
	private String backGroupImg;
	private List<UserImg> list;

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public List<UserImg> getList() {
		return list;
	}

	public void setList(List<UserImg> list) {
		this.list = list;
	}

}
