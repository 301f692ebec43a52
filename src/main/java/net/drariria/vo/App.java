/*
 * Holds app version data as plain strings: a version code, a minimum version code, a download URL
 * and a log text. Nothing is parsed or checked here.
 */
package net.drariria.vo;

public class App {

	/**
	 * Both codes are strings, so a numeric comparison must parse them first.
	 */
	private String versionCode;
	private String minVersionCode;
	private String downLoadUrl;
	private String log;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(String minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

}
