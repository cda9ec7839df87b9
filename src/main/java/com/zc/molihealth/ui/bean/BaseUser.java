/*
 * A serializable user record that the kjframe database layer maps to the "moli_baseuser" table,
 * with bid as its @Id key. Values go in and out only through the plain getters and setters; none
 * are derived or checked. toString prints bid, userid, sign, nowdate, source and pages, and leaves
 * out deveid, bt_flag and new_flag.
 */
package com.zc.molihealth.ui.bean;

import com.zc.moli.lib.kjframe.database.annotate.Id;
import com.zc.moli.lib.kjframe.database.annotate.Table;

import java.io.Serializable;

/**
 * 用户类
 */
@Table(name = "moli_baseuser")
public class BaseUser implements Serializable{

	/**
	 * Kept at 1L; changing it makes BaseUser objects serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * bid has no getter or setter, so only the database layer and toString touch it.
	 */
	@Id
	private int bid;
	private int userid;
	private String sign;
	private String nowdate;
	private String source;
	private int pages;
	private String deveid;
	private int bt_flag; //是否绑定过蓝牙  0 未绑定  1已绑定


	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getNew_flag() {
		return new_flag;
	}

	public void setNew_flag(int new_flag) {
		this.new_flag = new_flag;
	}

	private int new_flag;

	public String getNowdate() {
		return nowdate;
	}

	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public String getDeveid() {
		return deveid;
	}

	public void setDeveid(String deveid) {
		this.deveid = deveid;
	}

	public int getBt_flag() {
		return bt_flag;
	}

	public void setBt_flag(int bt_flag) {
		this.bt_flag = bt_flag;
	}

	@Override
	public String toString() {
		return "BaseUser{" +
				"bid=" + bid +
				", userid=" + userid +
				", sign='" + sign + '\'' +
				", nowdate='" + nowdate + '\'' +
				", source='" + source + '\'' +
				", pages=" + pages +
				'}';
	}
}
