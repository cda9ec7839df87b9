/*
 * Mutable night-mode window held as separate hour and minute ints for its start and end, with
 * plain accessors and a toString.
 */
package com.calrovia.ble.bean;

/**
 * Night mode window.
 */
public class PedometerNightMode {

	/**
	 * There are no range checks, and all four ints default to 0, so an untouched instance
	 * describes a window from 00:00 to 00:00.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	@Override
	public String toString() {
		return "PedometerNightMode [startHour=" + startHour + ", startMinute=" + startMinute + ", endHour=" + endHour + ", endMinute=" + endMinute + "]";
	}
}
