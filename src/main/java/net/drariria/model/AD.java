/*
 * Serializable holder for two URLs, adUrl and goUrl, set and read through plain accessors.
 */
package net.drariria.model;

import java.io.Serializable;

public class AD implements Serializable {

	/**
	 * Fixed version id keeps serialized forms readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String adUrl;
	private String goUrl;

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getGoUrl() {
		return goUrl;
	}

	public void setGoUrl(String goUrl) {
		this.goUrl = goUrl;
	}

}
