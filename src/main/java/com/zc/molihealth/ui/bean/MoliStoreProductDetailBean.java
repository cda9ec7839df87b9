/*
 * Carries the detail of one shop product on top of HttpRequestMessage: name, type, price, detail
 * text, content, image detail, popularity, gold_available and stock, all as strings in one nested
 * Serializable object. Unlike the list item in MoliShoppingStoreBean, it has no product id field.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliStoreProductDetailBean extends HttpRequestMessage {

	/**
	 * Null until setShop is called, so callers of getShop see null when no detail was set.
	 */
	private ShopBean shop;

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public static class ShopBean implements Serializable {

		private String product_name;
		private String product_type;
		/**
		 * Price is a String, so any arithmetic on it needs a parse first.
		 */
		private String product_price;
		private String product_detail;
		private String product_content;
		private String image_detail;
		private String popularity;
		private String gold_available;
		/**
		 * Stock is a String as well; comparing it with a quantity needs both values parsed to
		 * numbers.
		 */
		private String stock;

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_type() {
			return product_type;
		}

		public void setProduct_type(String product_type) {
			this.product_type = product_type;
		}

		public String getProduct_price() {
			return product_price;
		}

		public void setProduct_price(String product_price) {
			this.product_price = product_price;
		}

		public String getProduct_detail() {
			return product_detail;
		}

		public void setProduct_detail(String product_detail) {
			this.product_detail = product_detail;
		}

		public String getProduct_content() {
			return product_content;
		}

		public void setProduct_content(String product_content) {
			this.product_content = product_content;
		}

		public String getImage_detail() {
			return image_detail;
		}

		public void setImage_detail(String image_detail) {
			this.image_detail = image_detail;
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

		public String getStock() {
			return stock;
		}

		public void setStock(String stock) {
			this.stock = stock;
		}
	}
}
