package com.calrovia.ble.log.report;

public class ReportUtils {
}
