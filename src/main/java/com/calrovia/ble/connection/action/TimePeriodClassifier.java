/*
 * Buckets the whole seconds elapsed since a past epoch-millisecond timestamp; for example, 61500
 * ms ago gives 61 seconds and PERIOD_120.
 */
package com.calrovia.ble.connection.action;

import com.calrovia.ble.gatt.ReportPeriod;

public class TimePeriodClassifier {
	
	public static ReportPeriod classifyPeriod(long millisecond){
	     
		ReportPeriod timePeriod =ReportPeriod.UNKNOWN;
		// Zero, or a future timestamp giving negative seconds, falls through to UNKNOWN.
		if(millisecond !=0){
			int seconds = (int) ((System.currentTimeMillis() - millisecond) / 1000);
			if(seconds >=0 && seconds <= 5){
				return ReportPeriod.PERIOD_5;
			}else if(seconds > 5 && seconds <= 60){
				return ReportPeriod.PERIOD_60;
			}else if(seconds > 60 && seconds <= 120){
				return ReportPeriod.PERIOD_120;
			}else if(seconds > 120 && seconds <= 300){
				return ReportPeriod.PERIOD_300;
			}else if(seconds > 300 && seconds < 600){
				return ReportPeriod.PERIOD_600;
			}else if(seconds >= 600){
				return ReportPeriod.PERIOD_MAX;
			}
		} 
		return timePeriod;
	}

}
