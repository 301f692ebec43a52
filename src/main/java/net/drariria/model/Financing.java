/*
 * Serializable bean holding one financing entry, with every field, counts and flags included,
 * stored as a String and exposed through plain getter and setter pairs. Nothing is checked or
 * converted on the way in or out.
 */
package net.drariria.model;

import java.io.Serializable;

public class Financing implements Serializable {
	/**
	 * A String rather than a boolean, so any text or null can be stored and callers must interpret
	 * the value themselves.
	 */
	private String isApplied;
	private String title;
	private String logoUrl;
	private String financingId;
	/**
	 * Counts are Strings as well, so any arithmetic or comparison needs parsing first, with null
	 * and non-numeric text handled by the caller.
	 */
	private String appliedCount;
	private String intentedCount;
	private String isIntented;
	private String minApplyCount;
	private String tips;
	
	public String getIsApplied() {
		return isApplied;
	}
	public void setIsApplied(String isApplied) {
		this.isApplied = isApplied;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getFinancingId() {
		return financingId;
	}
	public void setFinancingId(String financingId) {
		this.financingId = financingId;
	}
	public String getAppliedCount() {
		return appliedCount;
	}
	public void setAppliedCount(String appliedCount) {
		this.appliedCount = appliedCount;
	}
	public String getIsIntented() {
		return isIntented;
	}
	public void setIsIntented(String isIntented) {
		this.isIntented = isIntented;
	}
	public String getIntentedCount() {
		return intentedCount;
	}
	public void setIntentedCount(String intentedCount) {
		this.intentedCount = intentedCount;
	}
	public String getMinApplyCount() {
		return minApplyCount;
	}
	public void setMinApplyCount(String minApplyCount) {
		this.minApplyCount = minApplyCount;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
}
