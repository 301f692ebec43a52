/*
 * Holds two head-image strings and an upload id, each behind a plain getter and setter.
 */
package net.drariria.vo;

public class HeadImg {
	private String headImg;
	private String orientHeadImg;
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
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	/**
	 * Copying to or from FileUpload means calling each accessor pair in turn.
	 */
	private String fileUploadId;

}
