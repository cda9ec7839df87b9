/*
 * Holds four picture strings in fixed slots pic1 to pic4, each set and read on its own, with no
 * ordering or count tying them together; all are null until set, and the class is Serializable.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliInsuranceInfo implements Serializable {

	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}
}
