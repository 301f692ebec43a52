/*
 * Serializable holder for one video's width, height, preview image URL, video URL, time, type and
 * size, all kept as strings and filled through plain setters.
 */
package net.drariria.vo;

import java.io.Serializable;

public class VideoFile implements Serializable {

	/**
	 * A fixed serialization version: changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Width and height are strings, not numbers, so a caller that needs to do arithmetic with them
	 * must parse them first.
	 */
	private String w;
	private String h;
	private String preImgUrl;
	private String videoUrl;
	private String time;
	private String type;
	private String size;

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getPreImgUrl() {
		return preImgUrl;
	}

	public void setPreImgUrl(String preImgUrl) {
		this.preImgUrl = preImgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
