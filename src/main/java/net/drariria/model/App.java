/*
 * Serializable record of one app's id, name and logo, exposed through plain getters and setters.
 */
package net.drariria.model;

import java.io.Serializable;

public class App implements Serializable {

	/**
	 * Version id fixed at 1, so serialized instances stay readable while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String appName;
	private String appLogo;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

}
