/*
 * Carries a response that extends HttpRequestMessage with two date strings, one DataBean reading
 * and two lists of labelled values. Every value, numbers included, is kept as a String, so callers
 * parse as they need. Accessors store and return the very objects passed in, with no copy or
 * check.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliXueyaDynamicBean extends HttpRequestMessage {

	/**
	 * prvdate and nextdate are plain strings; nothing here parses them or checks their format.
	 */
	private String prvdate;
	private String nextdate;
	private DataBean data;
	/**
	 * Both lists stay null until set, because no field has an initializer, so callers must check
	 * before iterating.
	 */
	private List<BpCalcBean> bp_calc;
	private List<XinlvCalcBean> xinlv_calc;

	public String getPrvdate() {
		return prvdate;
	}

	public void setPrvdate(String prvdate) {
		this.prvdate = prvdate;
	}

	public String getNextdate() {
		return nextdate;
	}

	public void setNextdate(String nextdate) {
		this.nextdate = nextdate;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public List<BpCalcBean> getBp_calc() {
		return bp_calc;
	}

	public void setBp_calc(List<BpCalcBean> bp_calc) {
		this.bp_calc = bp_calc;
	}

	public List<XinlvCalcBean> getXinlv_calc() {
		return xinlv_calc;
	}

	public void setXinlv_calc(List<XinlvCalcBean> xinlv_calc) {
		this.xinlv_calc = xinlv_calc;
	}

	/**
	 * Holds one record of six String fields; an absent value stays null rather than empty.
	 */
	public static class DataBean implements Serializable {

		private String bp_sbp;
		private String bp_dbp;
		private String bp_pulse;
		private String bp_measuretime;
		private String status;
		private String zhuangtai;

		public String getBp_sbp() {
			return bp_sbp;
		}

		public void setBp_sbp(String bp_sbp) {
			this.bp_sbp = bp_sbp;
		}

		public String getBp_dbp() {
			return bp_dbp;
		}

		public void setBp_dbp(String bp_dbp) {
			this.bp_dbp = bp_dbp;
		}

		public String getBp_pulse() {
			return bp_pulse;
		}

		public void setBp_pulse(String bp_pulse) {
			this.bp_pulse = bp_pulse;
		}

		public String getBp_measuretime() {
			return bp_measuretime;
		}

		public void setBp_measuretime(String bp_measuretime) {
			this.bp_measuretime = bp_measuretime;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getZhuangtai() {
			return zhuangtai;
		}

		public void setZhuangtai(String zhuangtai) {
			this.zhuangtai = zhuangtai;
		}
	}

	/**
	 * Each entry pairs a name with a single value, both as text.
	 */
	public static class BpCalcBean implements Serializable {

		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Like BpCalcBean but with two values per name, value1 and value2, so one entry can carry a
	 * pair.
	 */
	public static class XinlvCalcBean implements Serializable {

		private String name;
		private String value1;
		private String value2;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue1() {
			return value1;
		}

		public void setValue1(String value1) {
			this.value1 = value1;
		}

		public String getValue2() {
			return value2;
		}

		public void setValue2(String value2) {
			this.value2 = value2;
		}
	}
}
