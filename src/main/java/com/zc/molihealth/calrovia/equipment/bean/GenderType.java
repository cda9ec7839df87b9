/*
 * Two constants naming a gender, with no fields or behavior attached.
 */
package com.zc.molihealth.calrovia.equipment.bean;

public enum GenderType
{
    MALE,
    
    FEMALE;
}
