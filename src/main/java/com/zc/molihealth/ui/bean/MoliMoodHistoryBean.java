/*
 * Carries a list of mood history records on top of HttpRequestMessage; each record has an id, mood
 * text, a numeric mood tag and an upload time held as a string.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliMoodHistoryBean extends HttpRequestMessage {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean implements Serializable {

		private int id;
		private String mood;
		/**
		 * An int, so a record whose tag was never set reads as 0.
		 */
		private int mood_tag;
		private String uploadtime;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMood() {
			return mood;
		}

		public void setMood(String mood) {
			this.mood = mood;
		}

		public int getMood_tag() {
			return mood_tag;
		}

		public void setMood_tag(int mood_tag) {
			this.mood_tag = mood_tag;
		}

		public String getUploadtime() {
			return uploadtime;
		}

		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
	}
}
