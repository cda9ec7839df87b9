/*
 * Holds one error report as a mutable record of a user id, a start time, an error source, type,
 * count, cause and remark, set and read through plain accessors with no checks. Unlike
 * BleActionEvent, the start time here is a long; the numeric fields default to 0 and the text
 * fields stay null until set.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 错误事件
 */
public class ErrorRecord
{
	/***
	 * 用户ID
	 */
    private long userId;
    
    /***
     * 事件开始时间
     */
    private long startTime;
    
    /***
     * 错误来源
     */
    private int errorSources;
    
    /***
     * 错误类型
     */
    private String errorType;
    
    /***
     * 错误数
     */
    private int errorCount;
    
    /***
     * 错误原因
     */
    private String errorCause;
    
    /***
     * 备注
     */
    private String remark;

    public String getErrorCause()
    {
        return errorCause;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public int getErrorSources()
    {
        return errorSources;
    }

    public String getErrorType()
    {
        return errorType;
    }

    public String getRemark()
    {
        return remark;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setErrorCause(String errorCause)
    {
        this.errorCause = errorCause;
    }

    public void setErrorCount(int errorCount)
    {
        this.errorCount = errorCount;
    }

    public void setErrorSources(int errorSources)
    {
        this.errorSources = errorSources;
    }

    /**
     * Accepts any String, so nothing ties the stored type to the BleErrorType constants or their
     * codes.
     */
    public void setErrorType(String errorType)
    {
        this.errorType = errorType;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    @Override
    public String toString()
    {
        // Prints every field in declaration order, so a text field that was never set appears as
        // the word null.
        return "ErrorRecord [userId=" + userId + ", startTime=" + startTime + ", errorSources=" + errorSources + ", errorType=" + errorType + ", errorCount=" + errorCount + ", errorCause=" + errorCause + ", remark=" + remark + "]";
    }
}
