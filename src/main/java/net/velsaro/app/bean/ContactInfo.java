/*
 * Subclass that adds no fields, only its own serialVersionUID for serialization.
 */
package net.velsaro.app.bean;

/**
 * 家人的紧急联系人 (与本人的紧急联系人同样的字段)
 */
public class ContactInfo extends EmergencyContact {

	private static final long serialVersionUID = 1L;
}
