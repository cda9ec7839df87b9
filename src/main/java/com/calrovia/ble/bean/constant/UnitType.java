package com.calrovia.ble.bean.constant;

/**
 * Weight unit of a scale.
 */
public enum UnitType {
	UNIT_KG,
	UNIT_LB;
}
