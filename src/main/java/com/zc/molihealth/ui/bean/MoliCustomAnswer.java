/*
 * Wraps a single answer title string behind a getter and setter; it stays null until set.
 */
package com.zc.molihealth.ui.bean;

public class MoliCustomAnswer {

	private String answer_title;

	public String getAnswer_title() {
		return answer_title;
	}

	public void setAnswer_title(String answer_title) {
		this.answer_title = answer_title;
	}
}
