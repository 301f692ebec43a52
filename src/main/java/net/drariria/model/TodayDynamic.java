/*
 * Payload of today's feed: a list of DynamicItem entries plus a list of this class's own nested
 * AdItem, each holding adUrl and goUrl. AdItem here means TodayDynamic.AdItem, not
 * DynamicItem.AdItem.
 */
package net.drariria.model;

import java.util.ArrayList;

public class TodayDynamic {
	private ArrayList<AdItem> adList;
	private ArrayList<DynamicItem> resultList;
	
	public ArrayList<AdItem> getAdList() {
		return adList;
	}
	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}
	
	public ArrayList<DynamicItem> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<DynamicItem> resultList) {
		this.resultList = resultList;
	}


	public static class AdItem
	{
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
	

	
	
	
	
}
