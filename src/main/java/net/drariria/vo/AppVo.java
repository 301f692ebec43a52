/*
 * Bundles an App list, an AD list and a tip string into one Serializable object; each accessor
 * stores or returns the list reference as given.
 */
package net.drariria.vo;

import java.io.Serializable;
import java.util.ArrayList;

import net.drariria.model.AD;
import net.drariria.model.App;

public class AppVo implements Serializable {

	/**
	 * Fixed version id; serializing also writes every list element, and each element must itself
	 * be serializable.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<App> appList;

	private ArrayList<AD> adList;

	private String tip;

	public ArrayList<App> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<App> appList) {
		this.appList = appList;
	}

	public ArrayList<AD> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AD> adList) {
		this.adList = adList;
	}
	
	

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
