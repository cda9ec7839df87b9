/*
 * Two constants choosing a 12-hour or 24-hour clock format, with nothing else attached.
 */
package com.zc.molihealth.calrovia.equipment.bean;

public enum HourFormatType
{
    
    HOUR_12,
    
    HOUR_24;
}
