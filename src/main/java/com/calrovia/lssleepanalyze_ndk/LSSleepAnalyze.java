/*
 * Declares JNI entry points into native sleep-analysis code; each call fails with
 * UnsatisfiedLinkError unless the native library providing them is loaded first.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyze {

	
	/**
	 * 算法版本号
	 */
	public native static String version();
	
	
	/**
	 * 睡眠分析
	 */
	public native static ArrayList<LSSleepAnalyzeResult> sleepAnalyze(String sleepData, long accuracy, int priority, int devicePlatform);
	
	
	/**
	 * 睡眠分析
	 */
	public native static ArrayList<LSSleepAnalyzeResult> sleepAnalyze(String sleepData ,long accuracy ,int priority, long startTime ,long initialQuality);
}
