/*
 * Holds one Bluetooth or SDK action event as a mutable record that callers fill through setters
 * and read back through getters, with no checks on any field. The event kind comes from
 * BleActionEventType, while the start time is kept as text rather than a number, so its format is
 * whatever the caller writes.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 蓝牙与SDK操作事件
 */
public class BleActionEvent
{
	/**
	 * 事件类型
	 */
	private BleActionEventType eventType;
	/**
	 * 开始时间
	 */
	private String startTime;

	/**
	 * Any int is stored as given, including negative values, and it stays 0 until setCount is
	 * called.
	 */
	private int count;

	/**
	 * 可选项：某些操作会有状态
	 */
	private String status;

	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 可选项:推送的原始数据
	 */
	private String sourceData;
	/**
	 * 可选项：SDK操作的数据类型
	 */
	private String dataType;

	public int getCount()
	{
		return count;
	}

	public String getDataType()
	{
		return dataType;
	}

	public BleActionEventType getEventType()
	{
		return eventType;
	}

	public String getRemark()
	{
		return remark;
	}

	public String getSourceData()
	{
		return sourceData;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getStatus()
	{
		return status;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setEventType(BleActionEventType eventType)
	{
		this.eventType = eventType;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public void setSourceData(String sourceData)
	{
		this.sourceData = sourceData;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	@Override
	public String toString()
	{
		return "ActionEvent [eventType=" + eventType + ", startTime=" + startTime + ", count=" + count + ", status=" + status + ", remark=" + remark + ", sourceData=" + sourceData + ", dataType=" + dataType + "]";
	}
}
