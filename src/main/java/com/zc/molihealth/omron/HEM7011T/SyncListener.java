/*
 * Receives DeviceMonitorThread's status messages, codes 0 and 2, and the synced records grouped in
 * a map.
 */
package com.zc.molihealth.omron.HEM7011T;

import java.util.ArrayList;
import java.util.HashMap;

public interface SyncListener {
	
	/**
	 * 测量状态
	 * @param status
	 */
	public void onStatusCode (int status);

    public void onStatusMessage(int code, String msg);
	
	/**
	 * 得到血压数据
	 * @param data
	 */
	public void onDataSynced (HashMap<Integer,ArrayList<Object>> data);
}
