/*
 * Three-string record on top of Entity. The fields stay null until set and take any value without
 * checks. ContactInfo extends it without adding fields.
 */
package net.velsaro.app.bean;

/**
 * 紧急联系人
 */
public class EmergencyContact extends Entity {

	private String relationship;
	private String name;
	private String mobile;

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
