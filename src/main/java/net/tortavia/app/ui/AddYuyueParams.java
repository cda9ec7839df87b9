/*
 * Builds the request parameters for the addYuyue action as a map, filled once in the constructor
 * from the booking thread and its activity. Form text is read and trimmed at that moment, so later
 * edits on screen are not sent; sex and the invoice flag come from the thread, and the other
 * invoice values come from the activity.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class AddYuyueParams extends HashMap<String, Object> {
	final AddYuyueThread thread;

	AddYuyueParams(AddYuyueThread thread) {
		this.thread = thread;
		put("action", "addYuyue");
		// orderId and the invoice strings come from the activity's start intent and are null when
		// that extra was absent.
		put("pro_id", thread.activity.orderId);
		put("yiyuan_id", thread.activity.hospitalId);
		put("userid", thread.activity.user.getUid());
		put("tijian_name", thread.activity.nameEdit.getText().toString().trim());
		put("tijian_mobile", thread.activity.phoneEdit.getText().toString().trim());
		put("tijian_date", thread.activity.dateView.getText().toString().trim());
		put("sex", thread.sex);
		put("age", thread.activity.ageEdit.getText().toString().trim());
		put("idcard", thread.activity.idCardEdit.getText().toString().trim());
		put("fapiao", thread.invoiceFlag);
		put("fapiao_leixing", thread.activity.invoiceType);
		put("fapiao_taitou", thread.activity.invoiceHeader);
		put("fapiao_neirong", thread.activity.invoiceTitle);
		put("fapiao_ren", thread.activity.invoiceRecipient);
		put("fapiao_dianhua", thread.activity.invoicePhone);
		put("fapiao_dizhi", thread.activity.invoiceAddress);
	}
}
