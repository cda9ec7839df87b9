/*
 * Carries one record of temperature, status and upload time, plus prvdate and nextdate strings, on
 * top of HttpRequestMessage. The record is a single nested Serializable object, not a list, and
 * every value in it is text.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliTiwenDynamicBean extends HttpRequestMessage {

	/**
	 * prvdate and nextdate are plain strings with no date parsing here, so a null or empty value
	 * passes through unchanged.
	 */
	private String prvdate;
	private String nextdate;
	private DataBean data;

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

	public static class DataBean implements Serializable {

		private String temperature;
		private String status;
		private String uploadtime;

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getUploadtime() {
			return uploadtime;
		}

		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
	}
}
