/*
 * Describes one log entry tied to a device address and an action event type, with a free-form
 * message, a type label and a numeric level. Both flags start false, so an entry counts as neither
 * saved to file nor successful unless a setter changes that.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 日志对象
 */
public class LogInfo
{
	/**
	 * 发生日志的设备
	 */
	private String macAddress;
	/**
	 * 发生日志的事件类型，日志可根据事件分类
	 */
	private BleActionEventType eventType;
	/**
	 * 是否保存到文件
	 */
	private boolean isSaveFile = false;
	/**
	 * 日志是否成功
	 */
	private boolean isSuccess = false;
	/**
	 * 执行动作结果（错误/成功原因）
	 */
	private String message;
	/**
	 * 日志消息类型
	 */
	private String type;
	/**
	 * 日志等级
	 */
	private int logLevel;

	public BleActionEventType getEventType()
	{
		return eventType;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public String getMessage()
	{
		return message;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * The setters for the boolean fields drop the is prefix, so the pairs are isSaveFile with
	 * setSaveFile and isSuccess with setSuccess.
	 */
	public boolean isSaveFile()
	{
		return isSaveFile;
	}

	public boolean isSuccess()
	{
		return isSuccess;
	}

	public void setEventType(BleActionEventType eventType)
	{
		this.eventType = eventType;
	}

	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setSaveFile(boolean isSaveFile)
	{
		this.isSaveFile = isSaveFile;
	}

	public void setSuccess(boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		// Prints isSaveFile last, even though it is declared third.
		return "LogInfo [macAddress=" + macAddress + ", eventType=" + eventType + ", isSuccess=" + isSuccess + ", message=" + message + ", type=" + type + ", logLevel=" + logLevel + ", isSaveFile=" + isSaveFile + "]";
	}

}
