package com.zc.molihealth.utils;

public class CalendarCalc {
}
