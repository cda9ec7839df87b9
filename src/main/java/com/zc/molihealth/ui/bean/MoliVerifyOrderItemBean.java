package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliVerifyOrderItemBean implements Serializable {

	private String product_name;
	private String image;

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
}
