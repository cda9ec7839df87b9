/*
 * Two constants naming a weight unit, kilograms or pounds, with no conversion attached.
 */
package com.zc.molihealth.calrovia.equipment.bean;

public enum WeightUnitType
{
	
	KG,
	
	LB;
}
