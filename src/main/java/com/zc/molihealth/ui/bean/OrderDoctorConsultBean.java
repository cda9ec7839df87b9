/*
 * Extends HttpRequestMessage with a list of ConsultingBean entries, each pairing a consult text
 * and time with a reply text and time, plus a message string.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class OrderDoctorConsultBean extends HttpRequestMessage {

	/**
	 * Null until set; the getter hands back the same list, so changes made through it affect this
	 * bean.
	 */
	private List<ConsultingBean> consulting;

	public List<ConsultingBean> getConsulting() {
		return consulting;
	}

	public void setConsulting(List<ConsultingBean> consulting) {
		this.consulting = consulting;
	}

	public static class ConsultingBean implements Serializable {

		private String consultContent;
		/**
		 * Times are kept as raw strings; nothing here parses or orders them.
		 */
		private String createTime;
		private String message;
		private String replyContent;
		private String replyTime;

		public String getConsultContent() {
			return consultContent;
		}

		public void setConsultContent(String consultContent) {
			this.consultContent = consultContent;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getReplyTime() {
			return replyTime;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}
	}
}
