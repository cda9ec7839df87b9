/*
 * Holds one inbox message as a serializable bean: ids, an int read flag, type and source codes,
 * title and body text, and sender and family details. The creation time is kept split into six int
 * fields. setDatetime fills those fields by parsing a yyyy-MM-dd HH:mm:ss string, and the three
 * getFormat methods build zero-padded strings back from them. setContent, setDate and setKind are
 * alias setters that write through to body, the time fields and source, so either name fills the
 * same state.
 */
package net.velsaro.app.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InboxMessage implements Serializable {
	private static final long serialVersionUID = 4904864244290037621L;
	int id;
	int jpushid;
	// 消息是否阅读了
	int read;
	int type;
	int source;
	// 消息产生时间，yyyy-MM-dd HH:mm:ss
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int second;
	// 保留1
	String extension1;
	// 消息标题
	String title;
	// 消息内容
	String body;
	// 保留2
	String extension2;
	String messageName;
	String messageHead;
	String familyBuildTime;
	int familyMemberNumber;
	String messagePhone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getJpushId() {
		return jpushid;
	}

	public void setJpushId(int jpushid) {
		this.jpushid = jpushid;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * The warnings are suppressed because the body reads the parsed time through Date's deprecated
	 * getYear and getMonth style accessors.
	 */
	@SuppressWarnings({ "deprecation", "unused", "static-access" })
	public void setDatetime(String datetimeStr) {
		Date date;
		// A new formatter is built on each call, since SimpleDateFormat is not thread-safe. It
		// parses in the default time zone and is lenient by default, so an out-of-range part such
		// as minute 61 rolls over instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(datetimeStr);
			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1, so the
			// fields hold calendar values; for example, getMonth 2 becomes month 3.
			year = date.getYear() + 1900;
			month = date.getMonth() + 1;
			day = date.getDate();
			hour = date.getHours();
			minute = date.getMinutes();
			second = date.getSeconds();
		} catch (ParseException e) {
			// If the string does not match the pattern, the stack trace is printed and all six
			// fields keep their previous values, which are 0 on a fresh object.
			e.printStackTrace();
		}
	}

	/**
	 * Builds yyyy-MM-dd from the fields: month and day below 10 get a leading zero (month 3, day 7
	 * gives -03-07), while the year is printed as is, with no padding.
	 */
	public String getFormatData() {
		String str = String.format("%d", year);
		if (month < 10)
			str += String.format("-0%d", month);
		else
			str += String.format("-%d", month);
		if (day < 10)
			str += String.format("-0%d", day);
		else
			str += String.format("-%d", day);
		return str;
	}

	/**
	 * Uses the same padding rule but gives MM-dd HH:mm, with no year or seconds; month 11, day 2,
	 * hour 9 and minute 5 give 11-02 09:05.
	 */
	public String getFormatDataMonthtime() {
		String str;
		if (month < 10)
			str = String.format("0%d", month);
		else
			str = String.format("%d", month);
		if (day < 10)
			str += String.format("-0%d", day);
		else
			str += String.format("-%d", day);

		if (hour < 10)
			str += String.format(" 0%d", hour);
		else
			str += String.format(" %d", hour);
		if (minute < 10)
			str += String.format(":0%d", minute);
		else
			str += String.format(":%d", minute);
		return str;
	}

	/**
	 * Gives the full yyyy-MM-dd HH:mm:ss form, the same pattern setDatetime parses, so parsed
	 * values come back in padded form.
	 */
	public String getFormatDatatime() {
		String str = String.format("%d", year);
		if (month < 10)
			str += String.format("-0%d", month);
		else
			str += String.format("-%d", month);
		if (day < 10)
			str += String.format("-0%d", day);
		else
			str += String.format("-%d", day);

		if (hour < 10)
			str += String.format(" 0%d", hour);
		else
			str += String.format(" %d", hour);
		if (minute < 10)
			str += String.format(":0%d", minute);
		else
			str += String.format(":%d", minute);
		if (second < 10)
			str += String.format(":0%d", second);
		else
			str += String.format(":%d", second);
		return str;
	}

	/**
	 * The single-field time setters store values with no range check, so they skip the
	 * normalisation that lenient parsing gives.
	 */
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getExtension1() {
		return extension1;
	}

	public void setExtension1(String extension1) {
		this.extension1 = extension1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getExtension2() {
		return extension2;
	}

	public void setExtension2(String extension2) {
		this.extension2 = extension2;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageHead() {
		return messageHead;
	}

	public void setMessageHead(String messageHead) {
		this.messageHead = messageHead;
	}

	public String getFamilyBuildTime() {
		return familyBuildTime;
	}

	public void setFamilyBuildTime(String familyBuildTime) {
		this.familyBuildTime = familyBuildTime;
	}

	public int getFamilyMemberNumber() {
		return familyMemberNumber;
	}

	public void setFamilyMemberNumber(int familyMemberNumber) {
		this.familyMemberNumber = familyMemberNumber;
	}

	public String getMessagePhone() {
		return messagePhone;
	}

	public void setMessagePhone(String messagePhone) {
		this.messagePhone = messagePhone;
	}

	/**
	 * Alias for setBody, so getBody returns this content.
	 */
	public void setContent(String content) {
		setBody(content);
	}

	/**
	 * Alias for setDatetime, with the same parsing and failure handling.
	 */
	public void setDate(String datetimeStr) {
		setDatetime(datetimeStr);
	}

	/** 消息的来源种类 (100 为系统消息) */
	public void setKind(int kind) {
		// Writes through to source, so getSource returns the kind.
		setSource(kind);
	}
}
