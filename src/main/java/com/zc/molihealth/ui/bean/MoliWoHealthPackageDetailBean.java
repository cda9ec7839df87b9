/*
 * Wraps one order object holding a product_content string and a call string on top of
 * HttpRequestMessage; getOrder returns null until setOrder is called, and the nested type is
 * Serializable.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliWoHealthPackageDetailBean extends HttpRequestMessage {

	private OrderBean order;

	public OrderBean getOrder() {
		return order;
	}

	public void setOrder(OrderBean order) {
		this.order = order;
	}

	public static class OrderBean implements Serializable {

		private String product_content;
		private String call;

		public String getProduct_content() {
			return product_content;
		}

		public void setProduct_content(String product_content) {
			this.product_content = product_content;
		}

		public String getCall() {
			return call;
		}

		public void setCall(String call) {
			this.call = call;
		}
	}
}
