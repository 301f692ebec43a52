/*
 * Holds one app entry: package name, detail, logo, name, size, title and version text, download
 * URL, modify time, a tip, four int fields and a list of Image items. The accessors store and
 * return values with no checks.
 */
package net.drariria.vo;

import java.util.ArrayList;

public class AppInfo {

	private String apkPacket;
	private String appDetail;
	private String appLogo;
	private String appName;
	/**
	 * The size is kept as text, so sorting or adding sizes needs parsing elsewhere.
	 */
	private String appSize;
	private String appTitle;
	/**
	 * The readable version is text, while appVersionCode below holds the numeric code as an int.
	 */
	private String appVersion;
	private String downloadUrl;
	private String modifyTime;
	private String tip;
	/**
	 * These int fields default to 0 if never set, so an object built without them reports 0 rather
	 * than an absent value.
	 */
	private int appVersionCode;
	private int hasAd;
	private int isOffical;
	private int virusStatus;
	/**
	 * The setter keeps the caller's list reference, and the getter may return null if it was never
	 * set.
	 */
	private ArrayList<Image> imgList;

	public String getApkPacket() {
		return apkPacket;
	}

	public void setApkPacket(String apkPacket) {
		this.apkPacket = apkPacket;
	}

	public String getAppDetail() {
		return appDetail;
	}

	public void setAppDetail(String appDetail) {
		this.appDetail = appDetail;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public int getHasAd() {
		return hasAd;
	}

	public void setHasAd(int hasAd) {
		this.hasAd = hasAd;
	}

	public int getIsOffical() {
		return isOffical;
	}

	public void setIsOffical(int isOffical) {
		this.isOffical = isOffical;
	}

	public int getVirusStatus() {
		return virusStatus;
	}

	public void setVirusStatus(int virusStatus) {
		this.virusStatus = virusStatus;
	}

	public ArrayList<Image> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Image> imgList) {
		this.imgList = imgList;
	}

}
