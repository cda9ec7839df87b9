/*
 * Carries a list of sport history records on top of HttpRequestMessage; each record holds an int
 * id plus a sport type and an upload time, both strings with no format enforced here.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliSportHistoryBean extends HttpRequestMessage {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean implements Serializable {

		private int id;
		private String sport_type;
		private String uploadtime;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getSport_type() {
			return sport_type;
		}

		public void setSport_type(String sport_type) {
			this.sport_type = sport_type;
		}

		public String getUploadtime() {
			return uploadtime;
		}

		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
	}
}
