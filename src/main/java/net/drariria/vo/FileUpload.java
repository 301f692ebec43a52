/*
 * Holds an upload id and two head-image strings, each read and written by a plain accessor.
 */
package net.drariria.vo;

public class FileUpload {

	/**
	 * HeadImg has the same three fields, but the types are unrelated and not interchangeable.
	 */
	private String fileUploadId;
	private String headImg;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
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

	private String orientHeadImg;

}
