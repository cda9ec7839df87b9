/*
 * Carries a list of shop items on top of HttpRequestMessage; each item has an int product id and
 * string name, image, price, popularity and gold_available fields. The item type is Serializable,
 * and the list is null until set.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliShoppingStoreBean extends HttpRequestMessage {

	private List<ShopBean> shop;

	public List<ShopBean> getShop() {
		return shop;
	}

	public void setShop(List<ShopBean> shop) {
		this.shop = shop;
	}

	public static class ShopBean implements Serializable {

		private int product_id;
		private String product_name;
		private String image;
		/**
		 * Price, popularity and gold_available are all Strings, so numeric use such as sorting
		 * needs a parse; a text compare would put "10" before "9".
		 */
		private String product_price;
		private String popularity;
		private String gold_available;

		public int getProduct_id() {
			return product_id;
		}

		public void setProduct_id(int product_id) {
			this.product_id = product_id;
		}

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getProduct_price() {
			return product_price;
		}

		public void setProduct_price(String product_price) {
			this.product_price = product_price;
		}

		public String getPopularity() {
			return popularity;
		}

		public void setPopularity(String popularity) {
			this.popularity = popularity;
		}

		public String getGold_available() {
			return gold_available;
		}

		public void setGold_available(String gold_available) {
			this.gold_available = gold_available;
		}
	}
}
