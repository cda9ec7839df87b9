/*
 * Holds one user entry with a numeric user id, a name, a head picture string and an int status;
 * nothing here limits which status values are allowed.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliPersonAttentionBean implements Serializable {

	private int userid;
	private String mem_name;
	private String mem_headpic;
	/**
	 * Reads 0 until set.
	 */
	private int status;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	public String getMem_headpic() {
		return mem_headpic;
	}

	public void setMem_headpic(String mem_headpic) {
		this.mem_headpic = mem_headpic;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
