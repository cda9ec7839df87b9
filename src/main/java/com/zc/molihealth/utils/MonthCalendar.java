/*
 * Builds the seven day labels of one week row in a month grid, using CalendarCalc for leap years,
 * month lengths and weekdays. The int constructor lays out the month and fills a row at once. The
 * String constructor only parses a date, so init must then be called with a WeekCalendar to fill a
 * row. displayDay is passed to fillDayLabels as the row number, and the cell lookups and
 * formatDate map a position in that row back to a full date.
 */
package com.zc.molihealth.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthCalendar
{
	private boolean	leapYear	= false;	// 是否闰年
	private int			monthDays	= 0;		// 用于保存当月的天数
	private int			firstWeekday	= 0;	// 用于保存当月第一天的星期数
	private int nextMonthDays = 0;//保存下个月天数
	private int			weekdayOffset	= 0;	// 当月最后一天的星期数
	private int	prevMonthDays			= 0;		// 上个月底天数
	private int		blankCount = 0;
	private CalendarCalc	helper			= null;		// 日历辅助类
	private List<String>	dayLabels		= new ArrayList<String>();	// 保存日历的每一项显示
	private SimpleDateFormat	dateFormat		= new SimpleDateFormat("yyyy-M-d");	// 指定日期格式的格式化工具
	private int	pickedDay	= -1;
	private String dateText = "";
	private String yearText  = "";
	private String monthText ="";
	private String dayText ="";
	private String displayYear = "";
	private String displayMonth = "";
	private String displayDay = "";
	private String selectedDateText = "";
	private int weekIndex = -1;//周索引
	private int selectedYear = 0;
	private int selectedWeek;
	private int selectedMonth = 0;
	private int startDay = 0;
	private int weekCount;
	/**
	 * Set only by init; while it is false, every cell reports the display month and year.
	 */
	private boolean includeOtherMonth;
	/**
	 * 构造方法
	 * @param year
	 * @param month
	 */
	public MonthCalendar(int year, int month,int day,int weekStarWith,int framework,boolean monthIncludeOther)	
	{
		helper = new CalendarCalc();
		//计算当前月最后一天是星期几
		weekdayOffset = helper.getWeekdayOfDate(year, month, helper.getDaysOfMonth(helper
				.isLeapYear(year), month));
		
		this.displayYear = String.valueOf(year);
		this.displayMonth = String.valueOf(month);
		this.selectedDateText = String.valueOf(dayText);
		// computeMonthLayout must run before fillDayLabels, which reads firstWeekday, monthDays
		// and prevMonthDays from it.
		computeMonthLayout(Integer.parseInt(displayYear),Integer.parseInt(displayMonth));
		this.displayDay = String.valueOf(day);
		fillDayLabels(Integer.parseInt(displayYear),Integer.parseInt(displayMonth),Integer.parseInt(displayDay));		
	}
	/**
	 * 根据日期初始化日历
	 * @param dateTime 日期 yyyy-MM-dd
	 */
	public MonthCalendar(String dateTime)
	{
		Date date = new Date();
		this.dateText = dateFormat.format(date);
		// A null or empty argument falls back to today's date in the "yyyy-M-d" format.
		if(null==dateTime || dateTime.length()<=0 || dateTime.equals("")){
			this.dateText = dateFormat.format(date);
		}else{
			// At most the first 10 characters are used, such as "2016-03-05" or "2016-3-5". Split
			// on "-", they give year, month and day, padded or not.
			this.dateText = dateTime.substring(0, Math.min(10, dateTime.length()));	
		}
		// Text with fewer than two "-" separators throws here; parseInt accepts padded parts, so
		// "03" gives 3.
		this.yearText = this.dateText.split("-")[0];
		this.monthText = this.dateText.split("-")[1];
		this.dayText = this.dateText.split("-")[2];
		this.selectedMonth = Integer.parseInt(monthText) ;
		helper = new CalendarCalc();
	}
	
	public void init(WeekCalendar currentWeek, int currentYear,
			boolean includeOtherMonth) {
		this.selectedWeek = currentYear;
		// The week number from currentWeek becomes displayDay, so it picks which row fillDayLabels
		// builds and which row the cell lookups assume.
		this.startDay  = currentWeek.getCurrentWeek();
		this.includeOtherMonth = includeOtherMonth;
		helper = new CalendarCalc();
		//计算当前月最后一天是星期几
		weekdayOffset = helper.getWeekdayOfDate(currentWeek.getCurrentYear(), currentWeek.getCurrentMonth(),helper.getDaysOfMonth(helper.isLeapYear(currentWeek.getCurrentYear()), currentWeek.getCurrentMonth()));
		
		this.displayYear = String.valueOf(currentWeek.getCurrentYear());
		this.displayMonth = String.valueOf(currentWeek.getCurrentMonth());
		this.selectedDateText = String.valueOf(dayText);
		computeMonthLayout(Integer.parseInt(displayYear),Integer.parseInt(displayMonth));
		this.displayDay = String.valueOf(startDay);
		fillDayLabels(Integer.parseInt(displayYear),Integer.parseInt(displayMonth),Integer.parseInt(displayDay));		
	}
	/**
	 * 根据日期获取当前星期索引
	 * @return
	 */
	public int getWeekIndex(){
		int weekVal = helper.getWeekdayOfDate(
				Integer.parseInt(yearText), 
				Integer.parseInt(monthText), 
				Integer.parseInt(dayText)
		);
		// A weekday value of 7 maps to index 0; other values pass through unchanged.
		if (weekVal==7) {
			weekIndex = 0;
		}else{
			weekIndex = weekVal;
		}
		return weekIndex;
	}
	
	/**
	 * 根据日历item索引获取月
	 * @param position item索引
	 * @return
	 */
	public int getMonthOfCell(int position) {
		// Count of leading cells; with 7 the month starts on the row's first cell, so no cell
		// before it belongs to another month.
		int blankCount = helper.getFirstWeekdayOfMonth(Integer.parseInt(displayYear), Integer.parseInt(displayMonth));
		if (includeOtherMonth) {
			if (isNextMonthCell(position)) {
				// December rolls over to January, and the year lookup adds one year in the same
				// case.
				return Integer.parseInt(displayMonth)==12 ? 1 : Integer.parseInt(displayMonth)+1;
			}
			if (blankCount==7) {
				return Integer.parseInt(displayMonth);
			}else{
				// In the first week, positions before the leading count belong to the previous
				// month, and a January grid wraps to December.
				if (position<blankCount && Integer.parseInt(displayDay)==1) {
					if ((Integer.parseInt(displayMonth)-1)==0) {
						return 12;
					}else{
						return Integer.parseInt(displayMonth)-1;
					}
				}else{
					return Integer.parseInt(displayMonth);
				}
			}
		}else{
			return Integer.parseInt(displayMonth);
		}
	}

	public int getYearOfCell(int position) {
		int blankCount = helper.getFirstWeekdayOfMonth(Integer.parseInt(displayYear), Integer.parseInt(displayMonth));
		if (includeOtherMonth) {
			if (isNextMonthCell(position)) {
				return Integer.parseInt(displayMonth)==12 ? Integer.parseInt(displayYear)+1 : Integer.parseInt(displayYear);
			}
			if (blankCount==7) {
				return Integer.parseInt(displayYear);
			}else{
				if (position<blankCount && Integer.parseInt(displayDay)==1) {
					if ((Integer.parseInt(displayMonth)-1)==0) {
						return Integer.parseInt(displayYear)-1;
					}else{
						return Integer.parseInt(displayYear);
					}
				}else{
					return Integer.parseInt(displayYear);
				}
			}
		}else{
			return Integer.parseInt(displayYear);
		}
	}
	
	/**
	 * Treats the cell as day position+1+(week-1)*7-lead of the month, and past monthDays it spills
	 * into the next month. With lead 3, 30 days and week 5, position 5 gives 31, a next-month
	 * cell. The first row never counts.
	 */
	private boolean isNextMonthCell(int position) {
		int week = Integer.parseInt(displayDay);
		int lead = firstWeekday==7 ? 0 : firstWeekday;
		return week>1 && position+1+(week-1)*7-lead>monthDays;
	}
	
	/**
	 * 计算月布局
	 * @param yearNum
	 * @param monthNum
	 */
	public void computeMonthLayout(int yearNum, int monthNum) {
		// Caches the month's length, its first weekday and the lengths of both neighbouring
		// months, which use this year's leap flag.
		this.leapYear = this.helper.isLeapYear(yearNum);
		this.monthDays = this.helper.getDaysOfMonth(
				this.leapYear, monthNum);
		this.firstWeekday = this.helper.getFirstWeekdayOfMonth(
				yearNum, monthNum) ;
		this.prevMonthDays = this.helper.getDaysOfMonth(
				this.leapYear, monthNum-1);
		this.nextMonthDays = this.helper.getDaysOfMonth(
				this.leapYear, monthNum+1);
	}
	
	public void onMonthChanged(int month, int week){
	}
	
	/**
	 * 填充日列表
	 * @param yearNum 年份
	 * @param monthNum 月份
	 * @param weeknum 周别
	 */
	public void fillDayLabels(int yearNum,int monthNum,int weeknum) {
		String tempItems[] = new String[7];
		for (int i = 0; i < tempItems.length; i++) {
			// With 7 there are no leading cells, so row n holds days 7(n-1)+1 to 7n.
			if(this.firstWeekday==7){
				//第一天的星期数为7时直接按周顺序计算
				tempItems[i] = (i+1+(weeknum-1)*7)+"";
			}else{
				if (weeknum==1) {
					
					if (i<this.firstWeekday){
						//1号之前是上个月数据
						int currentWeekendNumFirstWeek = prevMonthDays-(this.firstWeekday-(i+1));
						tempItems[i] =currentWeekendNumFirstWeek+"";
					} else {
						//1号之后补齐第一周
						tempItems[i] =(i-firstWeekday+1)+"";
					}
				}else{
					// Later rows continue after the first row's 7-firstWeekday days; with
					// firstWeekday 3, row 2 starts at 5.
					int currentWeekendNumSecond = i+7-this.firstWeekday+1+(weeknum-2)*7;
					tempItems[i] =currentWeekendNumSecond+"";
				}
			}
			// In rows after the first, numbers past the month's end wrap to the next month's days,
			// so 32 in a 31-day month reads 1.
			if (weeknum>1 && Integer.parseInt(tempItems[i])>this.monthDays) {
				tempItems[i] = (Integer.parseInt(tempItems[i])-this.monthDays)+"";
			}
		}
		this.dayLabels.clear();
		for(int i = 0; i < tempItems.length; i++) {
			this.dayLabels.add(tempItems[i]);
		}
	}
	
	public List<String> getDayLabels() {
		return dayLabels;
	}
	/**
	 * Rows needed are the ceiling of (leading cells + month days) / 7. For example, 3 leading
	 * cells and 31 days give 34, so 5 rows, while 0 and 28 give exactly 4.
	 */
	public int getWeekCount(){
		int blankCount;
		if (this.firstWeekday==7) {
			blankCount =0;
		}else{
			blankCount =  firstWeekday;
		}
		if ((monthDays+blankCount)%7==0) {
			weekCount =  (blankCount+monthDays)/7;
		}else{
			weekCount =  (blankCount+monthDays)/7+1;
		}
		return weekCount;
				
	}
	
	/**
	 * With showLabel the result is zero-padded yyyy-MM-dd, otherwise the unpadded year年month月day日
	 * form; position must index one of the seven labels from fillDayLabels.
	 */
	public String formatDate(int position, boolean showLabel) {
		String result = "";
		if (showLabel) {
			String month =  "";
				if (getMonthOfCell(position)<10) {
					month = "0"+getMonthOfCell(position);
				}else{
					month = ""+getMonthOfCell(position);
				}
				
				int day =  Integer.parseInt(this.dayLabels.get(position));
				String _day = "";
				if (day<10) {
					_day = "0"+day;
				}else{
					_day=""+day;
				}
				result = getYearOfCell(position)+"-"+month+"-"+_day;
		} else {
			result = getYearOfCell(position)+"年"+getMonthOfCell(position)+"月"+this.dayLabels.get(position)+"日";
		}
		return result;
	}
}
