package com.calrovia.lssleepanalyze_ndk;

/**
 * One sleep found by LSSleepAnalyze.sleepAnalyze: times in UTC seconds, durations in minutes.
 * The native library fills the fields.
 */
public class LSSleepAnalyzeResult {
	public long sleepTimeUTC;
	public long getupTimeUTC;
	public int lightSleepTime;
	public int awakeSleepTime;
	public int deepSleepTime;
}
