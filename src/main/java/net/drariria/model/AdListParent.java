/*
 * Holds a search-ad result: a list of the nested AdItem entries plus a tip string, both stored as
 * given with no checks. AdItem holds one ad's id, name, two addresses (adUrl, goUrl), shop name
 * and two prices. All of these are text.
 */
package net.drariria.model;

import java.util.ArrayList;

/**
 * 搜索广告父类
 */
public class AdListParent {
	/**
	 * Stays null until setAdList is called, so readers must handle a null list as well as an empty
	 * one.
	 */
	private ArrayList<AdItem> adList;
	private String tip;
	
	public ArrayList<AdItem> getAdList() {
		return adList;
	}
	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * 广告列表
	 */
	public static class AdItem
	{
		private String adId;
		private String adName;
		/**
		 * adUrl and goUrl are independent fields; nothing here links or validates them.
		 */
		private String adUrl;
		private String goUrl;
		private String producePrice;//原价
		private String produceFavPrice;//优惠价
		private String shopName;

		public String getAdId() {
			return adId;
		}

		public void setAdId(String adId) {
			this.adId = adId;
		}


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



		public String getProducePrice() {
			return producePrice;
		}

		public void setProducePrice(String producePrice) {
			this.producePrice = producePrice;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getProduceFavPrice() {
			return produceFavPrice;
		}

		public void setProduceFavPrice(String produceFavPrice) {
			this.produceFavPrice = produceFavPrice;
		}

		public String getAdName() {
			return adName;
		}

		public void setAdName(String adName) {
			this.adName = adName;
		}
	}

	
}
