/*
 * Carries a list of order rows on top of HttpRequestMessage; each row holds an order id, a product
 * name, an image, a quantity, a price and an int order state. Neither the list nor the rows are
 * validated, and the nested row type is Serializable on its own.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliPersonOrderStoreBean extends HttpRequestMessage {

	private List<OrderListBean> orderList;

	public List<OrderListBean> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderListBean> orderList) {
		this.orderList = orderList;
	}

	public static class OrderListBean implements Serializable {

		private String orderid;
		private String product_name;
		private String image;
		/**
		 * Quantity and price are Strings, so any sum or total needs a parse first.
		 */
		private String number;
		private String price;
		private int order_state;

		public String getOrderid() {
			return orderid;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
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

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getOrder_state() {
			return order_state;
		}

		public void setOrder_state(int order_state) {
			this.order_state = order_state;
		}
	}
}
