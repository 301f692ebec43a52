/*
 * Holds an image id with orientUrl and thumbUrl strings; being Serializable lets ActivityInfo and
 * UserImg serialize their Pic lists.
 */
package net.drariria.vo;

import java.io.Serializable;

public class Pic implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Called imgId here, while Image names its id fileUploadId.
	 */
	private String imgId;
	private String orientUrl;
	private String thumbUrl;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
