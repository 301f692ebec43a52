/*
 * Serializable pair of topic text and a list of Pic images; the list is stored and returned by
 * reference, not copied.
 */
package net.drariria.model;

import java.io.Serializable;
import java.util.ArrayList;

import net.drariria.vo.Pic;

public class Circle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topicContent;
	/**
	 * Serializing a Circle also serializes each Pic in this list, so Pic must be serializable as
	 * well.
	 */
	private ArrayList<Pic> imgList;

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

}
