/*
 * Holds an upload id and a sound URL as Strings, Serializable with a fixed version id.
 */
package net.drariria.vo;

import java.io.Serializable;

public class Sound implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileUploadId;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	/**
	 * Null until setSoundUrl runs; nothing here ties it to fileUploadId.
	 */
	private String soundUrl;

}
