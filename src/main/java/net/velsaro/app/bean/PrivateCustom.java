/*
 * Serializable record through Entity. shopname, paytime, appfile, js and gys have both getters and
 * setters. bossname, orderno, orderstatus and saleprice have only setters, so they can be filled
 * but not read through this class. saleprice is an int, while the other fields are kept as strings
 * exactly as set.
 */
package net.velsaro.app.bean;

/**
 * 私人定制 (服务资讯或订单)
 */
public class PrivateCustom extends Entity {

	private String shopname;
	private String paytime;
	private String appfile;
	private String js;
	private String gys;
	private String bossname;
	private String orderno;
	private String orderstatus;
	private int saleprice;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getAppfile() {
		return appfile;
	}

	public void setAppfile(String appfile) {
		this.appfile = appfile;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getGys() {
		return gys;
	}

	public void setGys(String gys) {
		this.gys = gys;
	}

	public void setBossname(String bossname) {
		this.bossname = bossname;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setSaleprice(int saleprice) {
		this.saleprice = saleprice;
	}
}
