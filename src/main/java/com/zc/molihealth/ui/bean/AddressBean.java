/*
 * Serializable id and name pair, so an area can be passed in an Intent or Bundle extra.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 省、市、区
 */
public class AddressBean implements Serializable {

	private int id;
	private String areaname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
