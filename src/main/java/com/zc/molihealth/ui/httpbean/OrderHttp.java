/*
 * Holds a fee id, an order id and a verification code beside the inherited BaseUser fields, each
 * through a plain getter and setter. feesid defaults to 0 and the two Strings default to null.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

public class OrderHttp extends BaseUser {

	private int feesid;
	private String orderid;
	private String verificationcode;

	public int getFeesid() {
		return feesid;
	}

	public void setFeesid(int feesid) {
		this.feesid = feesid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getVerificationcode() {
		return verificationcode;
	}

	public void setVerificationcode(String verificationcode) {
		this.verificationcode = verificationcode;
	}
}
