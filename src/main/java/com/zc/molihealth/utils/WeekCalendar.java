/*
 * For a yyyy-M-d date, works out how many calendar rows its month spans and which row holds the
 * date, using month lengths and first and last weekdays from CalendarCalc. year, month and day
 * keep the parsed date. currentYear, currentMonth, currentWeek and weeksInMonth form a cursor that
 * nextWeek and previousWeek move and normalizeWeek carries across month and year ends.
 */
package com.zc.molihealth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * 第几周的算法,纯算法,传入日期;计算出星期/月是第几周
 * 
 *         
 */
@SuppressWarnings("unused")
public class WeekCalendar {

	private CalendarCalc table = null;

	private int year = 0, month = 0, day = 0,weekNumber = 0, weekCount = 0;
	private String dateText = "";
	private int firstOffset = 0, firstWeekday = 0, cachedWeeks = 0;
	private boolean leapYear = false;
	
	
	/**
	 * The movable cursor; after construction only normalizeWeek, nextWeek and previousWeek change
	 * it.
	 */
	private int currentYear,currentMonth,currentDay,weeksInMonth,currentWeek;

	/** 
	 * 构造器; 输入要找到星期的日期:格式为YYYY-M-D 
	 *  
	 * @param inputDate 
	 */
	public WeekCalendar(String inputDate) {
		// 生成Date

		Date now = new Date();

		/* 宿主日期型变量 */
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-M-d");
		if(inputDate!=null && inputDate.length() > 0 && !inputDate.equals("")){
			// Non-empty input is kept up to 10 characters. Anything past 10 is dropped, so
			// "2024-03-05 10:00" becomes "2024-03-05". Null or empty input uses today in yyyy-M-d
			// form.
			dateText = inputDate.substring(0, Math.min(10, inputDate.length()));
		}else{
			dateText = dateFmt.format(now);
		}
		// Input that does not split into three numeric parts throws here.
		year = Integer.parseInt(dateText.split("-")[0]);
		month = Integer.parseInt(dateText.split("-")[1]);
		day = Integer.parseInt(dateText.split("-")[2]);
		
		currentYear=year;
		currentMonth=month;
		currentDay=day;

		table = new CalendarCalc();

		initMonth(year, month);

		weekCount = computeWeeks(); // 被选中的日期所在月的周数
		weeksInMonth=weekCount;
		// 被选中的日期所在月的第几周
		if (firstWeekday == 7) // 上个月包括本周没有星期日即如果当月1号为星期日
		{
			weekNumber = (day - 1) / 7 + 1;
		} else {
			// The first row holds 7 − firstWeekday days. With firstWeekday 3, day 10 leaves 10 − 4
			// = 6, not a multiple of 7, so 6/7 + 2 gives row 2; day 11 leaves 7, and 7/7 + 1 also
			// gives row 2.
			if (day <= 7 - firstWeekday) // 包括1号都属于上个月
			{
				weekNumber = 1;
			} else {
				if ((day - (7 - firstWeekday)) % 7 == 0) {
					weekNumber = (day - (7 - firstWeekday)) / 7 + 1;
				} else {
					weekNumber = (day - (7 - firstWeekday)) / 7 + 2;
				}
			}
		}
		currentWeek=weekNumber;
		normalizeWeek();
	}
	
	
	public void normalizeWeek(){
		// nextWeek and previousWeek only move currentWeek, so this must run after them to carry
		// over month and year boundaries; going past December's last row gives week 1 of January
		// in the next year.
		if(currentWeek>weeksInMonth){//加一周
			if(currentMonth+1<=12){
				currentMonth++;
			}else{
				currentMonth=1;
				currentYear++;
			}
			currentWeek=1;
			weeksInMonth=countWeeks(currentYear, currentMonth);
		}else if(currentWeek==weeksInMonth){//当月最后一周
			int lWeek=getLastWeekday(currentYear, currentMonth);
			// A last row that does not end on weekday 6 is shared with the next month, so it is
			// treated as that month's week 1.
			if(lWeek!=6){//不以星期六结束
				if(currentMonth+1<=12){
					currentMonth++;
				}else{
					currentMonth=1;
					currentYear++;
				}
				currentWeek=1;
				weeksInMonth=countWeeks(currentYear, currentMonth);
			}
			
		}else if(currentWeek<1){//减一周
			if(currentMonth-1>=1){
				currentMonth--;
			}else{
				currentMonth=12;
				currentYear--;
			}
			weeksInMonth=countWeeks(currentYear, currentMonth);
			// Going back, the previous month's last row is used only if it ends on weekday 6;
			// otherwise the row before it is used, since the shared row counts as the current
			// month's first.
			currentWeek=getLastWeekday(currentYear, currentMonth)==6 ? weeksInMonth : weeksInMonth-1;
		}
	}
	
	
	/**
	 * 根据年月获得当月有几周
	 * @param year
	 * @param month
	 * @return
	 */
	public int countWeeks(int year,int month){
		int firstWeek=this.getStartWeekday(year,month);
		int offset=table.getMonthDays(table.isLeapYear(year), month);
		if(firstWeek==7){
			firstWeek=0;
		}
		// Rows = ceil((first weekday + days) / 7), with 7 counted as 0, so a first weekday of 3
		// and 31 days gives 34 and 5 rows. Both this method and computeWeeks overwrite
		// cachedWeeks.
		if((firstWeek+offset)%7==0){
			cachedWeeks=(firstWeek+offset)/7;
		}else{
			cachedWeeks=(firstWeek+offset)/7+1;
		}
		return cachedWeeks;
	}

	/** 
	 * 得到月的总周数,有偏移位,纯JDK 
	 *  
	 * @return 返回总周数 
	 */
	public int computeWeeks() {
		int weekday = 0;
		if (firstWeekday != 7) {
			weekday = firstWeekday;
		}
		if ((firstOffset + weekday) % 7 == 0) {
			cachedWeeks = (weekday + firstOffset) / 7;
		} else {
			cachedWeeks = (weekday + firstOffset) / 7 + 1;
		}
		return cachedWeeks;
	}

	/**
	 * 得到月的起始星期数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public int getStartWeekday(int year, int month) {
		return table.getFirstWeekday(year, month);
	}

	/**
	 * 得到月第最后一天; 并从中可以算出月的最后一个星期
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public int getLastWeekday(int year, int month) {
		return table.getLastWeekdayOf(year, month, table.getMonthDays(table.isLeapYear(year),
				month));
	}

	/**
	 * 计算该月是否闰年、天数和第一天的星期数
	 * 
	 * @param year
	 * @param month
	 */
	public void initMonth(int year, int month) {
		leapYear = table.isLeapYear(year);
		firstOffset = table.getMonthDays(leapYear, month);
		this.firstWeekday = table.getFirstWeekday(year, month);
	}

	/**
	 * 得到设置的年
	 * 
	 * @return
	 */
	public int getYear() {
		return year;
	}

	/**
	 * 得到月
	 * 
	 * @return
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * 得到日
	 * 
	 * @return
	 */
	public int getDay() {
		return day;
	}
	
	public int getCurrentYear() {
		return currentYear;
	}


	public int getCurrentMonth() {
		return currentMonth;
	}


	public int getCurrentWeek() {
		return currentWeek;
	}
	
	public int getCurrentDay() {
		return currentDay;
	}


	public int getWeeksInMonth() {
		return weeksInMonth;
	}


	/***
	 * 下移到下周
	 */
	public void nextWeek(){
		currentWeek++;
	}
	
	/**
	 *  上移到上周
	 */
	public void previousWeek(){
		currentWeek--;
	}

	

}
