package net.drariria.vo;

public class DrawHistory {

	private String modifyTime;

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

}
