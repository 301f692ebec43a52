/*
 * Holds an upload id plus thumbUrl and orientUrl strings. It is Serializable with a fixed version
 * id, so it can be written inside a CircleItem's imgList.
 */
package net.drariria.vo;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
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

	private String fileUploadId;
	private String thumbUrl;
	private String orientUrl;

	/**
	 * CircleItem.toString prints each Image through this, so null fields show as null.
	 */
	@Override
	public String toString() {
		return "Image [fileUploadId=" + fileUploadId + ", thumbUrl="
				+ thumbUrl + ", orientUrl=" + orientUrl + "]";
	}

}
