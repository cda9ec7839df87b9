/*
 * Carries a list of step history records on top of HttpRequestMessage; each record has an int id,
 * a data string, a device id string and an upload time.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliStepHistoryBean extends HttpRequestMessage {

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
		 * Kept as raw text, so any count in it must be parsed by whoever reads it.
		 */
		private String am_data;
		private String device_id;
		private String uploadtime;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getAm_data() {
			return am_data;
		}

		public void setAm_data(String am_data) {
			this.am_data = am_data;
		}

		public String getDevice_id() {
			return device_id;
		}

		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}

		public String getUploadtime() {
			return uploadtime;
		}

		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
	}
}
