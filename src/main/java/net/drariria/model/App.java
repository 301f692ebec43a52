package net.drariria.model;

import java.io.Serializable;

public class App implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
