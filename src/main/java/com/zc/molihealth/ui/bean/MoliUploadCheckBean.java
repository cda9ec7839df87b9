/*
 * Carries a check_card string and a list of entries on top of HttpRequestMessage; each entry has
 * content text, a create time and a list of picture paths.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliUploadCheckBean extends HttpRequestMessage {

	private String check_card;
	private List<DatalistBean> datalist;

	public String getCheck_card() {
		return check_card;
	}

	public void setCheck_card(String check_card) {
		this.check_card = check_card;
	}

	public List<DatalistBean> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<DatalistBean> datalist) {
		this.datalist = datalist;
	}

	public static class DatalistBean implements Serializable {

		private String content;
		private String create_time;
		/**
		 * Declared as the List interface, so the entry serializes only if the list placed here is
		 * serializable; it is null when no paths were set.
		 */
		private List<String> pic_path;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public List<String> getPic_path() {
			return pic_path;
		}

		public void setPic_path(List<String> pic_path) {
			this.pic_path = pic_path;
		}
	}
}
