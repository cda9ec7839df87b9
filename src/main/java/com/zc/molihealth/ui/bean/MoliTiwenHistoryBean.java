/*
 * Carries a list of records on top of HttpRequestMessage, each with an int id and temperature,
 * status and upload time strings; it matches MoliTiwenDynamicBean.DataBean apart from the added
 * id.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliTiwenHistoryBean extends HttpRequestMessage {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean implements Serializable {

		private int id;
		/**
		 * Temperature is a String, so plotting or comparing it needs a numeric parse.
		 */
		private String temperature;
		private String status;
		private String uploadtime;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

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
