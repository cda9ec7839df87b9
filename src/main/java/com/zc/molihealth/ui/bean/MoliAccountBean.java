/*
 * An account summary response that extends HttpRequestMessage. It holds a member's id, name,
 * avatar and mobile, plus weight and blood-pressure values with their dates. Everything except id
 * is a String, so callers must parse the values before doing arithmetic. bp_sbp and bp_dbp have
 * separate setters, and nothing keeps the pair consistent.
 */
package com.zc.molihealth.ui.bean;

public class MoliAccountBean extends HttpRequestMessage{

	private int id;
	/**
	 * Dates are kept as received text; this class does no parsing and no format check.
	 */
	private String weight_date;
	private String mem_name;
	private String weight;
	private String mem_headpic;
	private String bp_date;
	private String bp_dbp;
	private String mem_mobile;

	public String getBp_sbp() {
		return bp_sbp;
	}

	public void setBp_sbp(String bp_sbp) {
		this.bp_sbp = bp_sbp;
	}

	private String bp_sbp;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getWeight_date() {
		return weight_date;
	}
	public void setWeight_date(String weight_date) {
		this.weight_date = weight_date;
	}
	public String getMem_name() {
		return mem_name;
	}
	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getMem_headpic() {
		return mem_headpic;
	}
	public void setMem_headpic(String mem_headpic) {
		this.mem_headpic = mem_headpic;
	}
	public String getBp_date() {
		return bp_date;
	}
	public void setBp_date(String bp_date) {
		this.bp_date = bp_date;
	}
	public String getBp_dbp() {
		return bp_dbp;
	}
	public void setBp_dbp(String bp_dbp) {
		this.bp_dbp = bp_dbp;
	}

	public String getMem_mobile() {
		return mem_mobile;
	}

	public void setMem_mobile(String mem_mobile) {
		this.mem_mobile = mem_mobile;
	}
}
