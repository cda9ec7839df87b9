/*
 * Groups a status code, a flag, two title strings and a nested DetailBean into one Serializable
 * object whose accessors simply store and return values.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 我的保险
 */
public class MolilnsuranceBean implements Serializable {

	/**
	 * status is an int, so an unset value reads as 0, while the String fields read as null.
	 */
	private int status;
	private String flag;
	private String tittle1;
	private String tittle2;
	private DetailBean detail;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTittle1() {
		return tittle1;
	}

	public void setTittle1(String tittle1) {
		this.tittle1 = tittle1;
	}

	public String getTittle2() {
		return tittle2;
	}

	public void setTittle2(String tittle2) {
		this.tittle2 = tittle2;
	}

	public DetailBean getDetail() {
		return detail;
	}

	public void setDetail(DetailBean detail) {
		this.detail = detail;
	}

	/**
	 * Nested detail with insuranceNo and name strings; it must stay Serializable for the outer
	 * object's detail field to be written along with it.
	 */
	public static class DetailBean implements Serializable {

		private String insuranceNo;
		private String name;

		public String getInsuranceNo() {
			return insuranceNo;
		}

		public void setInsuranceNo(String insuranceNo) {
			this.insuranceNo = insuranceNo;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
