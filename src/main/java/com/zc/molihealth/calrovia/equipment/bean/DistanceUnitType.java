/*
 * Two constants naming a distance unit, miles or kilometers, with no conversion attached.
 */
package com.zc.molihealth.calrovia.equipment.bean;

public enum DistanceUnitType {

	MILE,
	
	KILOMETER
	
}
