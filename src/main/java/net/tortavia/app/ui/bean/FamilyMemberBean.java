/*
 * Holds one family member from the family list. It is Serializable with a fixed version id, so it
 * can be passed between screens in intents.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家人列表 (indexfamily 的 familyArray) 中的一位家人
 */
public class FamilyMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String relation;
	private String headPic;

	public void parse(JSONObject json) {
		userId = json.optString("mem_userid");
		relation = json.optString("guanxi");
		// When "guanxi" is missing or empty, the value of "mem_name" is used as the label instead.
		if (relation.length() == 0) {
			relation = json.optString("mem_name");
		}
		headPic = json.optString("mem_headpic");
	}

	public String getUserId() {
		return userId;
	}

	public String getRelation() {
		return relation;
	}

	public String getHeadPic() {
		return headPic;
	}
}
