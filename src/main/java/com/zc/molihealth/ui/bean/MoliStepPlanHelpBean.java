/*
 * Wraps one help object, which holds a single activity explanation string, on top of
 * HttpRequestMessage; getHelp returns null until a help object is set.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliStepPlanHelpBean extends HttpRequestMessage {

	private HelpBean help;

	public HelpBean getHelp() {
		return help;
	}

	public void setHelp(HelpBean help) {
		this.help = help;
	}

	public static class HelpBean implements Serializable {

		private String activity_explain;

		public String getActivity_explain() {
			return activity_explain;
		}

		public void setActivity_explain(String activity_explain) {
			this.activity_explain = activity_explain;
		}
	}
}
