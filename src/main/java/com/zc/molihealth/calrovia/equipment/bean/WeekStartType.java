/*
 * Two constants naming the first day of the week, Monday or Sunday.
 */
package com.zc.molihealth.calrovia.equipment.bean;

public enum WeekStartType
{
	MONDAY, SUNDAY;
}
