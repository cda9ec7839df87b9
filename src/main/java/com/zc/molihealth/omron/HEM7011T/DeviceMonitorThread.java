/*
 * Keeps a server socket listening for the bonded device and, for each incoming connection, runs a
 * SyncTask that sets the device clock, reads its untransferred records and hands them to the
 * SyncListener as MeasurementRecord objects. The loop closes any previous server socket before
 * each accept and retries every second after a failed accept. It ends itself through
 * stopMonitoring() once no device named EMPTY is bonded. Status code 2 reports a failed connection
 * or sync, and 0 a missing bonded device.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 获取血压数据的线程
 */
public class DeviceMonitorThread extends Thread {
	private static final String 			TAG							= "DeviceMonitorThread";
	private BluetoothPairManager 	        bondManager;
	private SyncListener 		syncListener;
	
	private boolean						    running;
	
	
	public DeviceMonitorThread(BluetoothPairManager b, SyncListener l) {
		running = true;
		bondManager = b;
		syncListener = l;
	}
	
	@Override
	public void run() {
		BluetoothSocket socket = null;
		while (running) {
			if (bondManager != null) {
				// Closing the previous server socket first lets acceptConnection() open a new one
				// on the same UUID.
				bondManager.closeServerSocket();	
				socket = waitForSocket();
				Log.d(TAG, "get connected!");
				if (socket == null) {
					// A null socket after stopMonitoring() is expected, because closing the server
					// socket aborts accept(), so no error is reported then.
					if(running){
						notifyStatus(2, "");
					}						
					
					sleepFor(1000);
					continue;
				} else {
					Log.d(TAG, "HEM7081T_SyncTask launched...");
					// The sync runs on AsyncTask's executor, so the loop goes straight back to
					// listening for the next connection.
					new SyncTask().execute(socket);
				}
			} else {
				notifyStatus(2,"无法连接至设备");	
				sleepFor(1000);
			}
			
			
			
		}
	}
	
	
	
	private BluetoothSocket waitForSocket () {
		BluetoothSocket s = null;
		Log.d(TAG,"listening...");
		if (bondManager.hasBondedDevice(BluetoothPairManager.EMPTY)) {
			s = bondManager.acceptConnection();
		} else {
			notifyStatus(0, BluetoothPairManager.EMPTY);
			// This stops the loop and drops the listener, so the status-0 message above is the
			// last one sent.
			stopMonitoring();
		}		
		
		return s;
	}
	
	private void sleepFor (int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			
		}
	}
	
	/**
	 * Closing the server socket unblocks a pending accept() so run() reaches its running check and
	 * exits. Because the listener and manager are nulled, later notifications from a running
	 * SyncTask are dropped.
	 */
	public void stopMonitoring () {
		running = false;
		if (bondManager != null) {
			bondManager.closeServerSocket();
		}
		syncListener = null;
		bondManager = null;
	}

	public class SyncTask extends AsyncTask<Object, Integer, Integer> {
		private Calendar							calendar;
		private List<HEM7081ITData>	records;
		public SyncTask() {
			calendar = Calendar.getInstance();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			// -1 marks a device that never sent its ready reply or whose record read failed;
			// otherwise this holds the record count, which may be 0.
			Integer					recordCount = -1;
			BluetoothSocket socket = 			(BluetoothSocket) params[0];
			HemDevice device = 			new HemDevice(socket);
			
			if (device.isReady()) {		
				device.syncTime(false);
				records =			device.syncAllData(true);
				device.disconnect();
				if (records == null) {
					return -1;
				} else {
					recordCount = 		records.size();
				}				
			} else {
				device.disconnect();
			}
			return recordCount;
		}
		
		@SuppressLint("UseSparseArrays")
		@Override
		protected void onPostExecute(Integer syncedCount) {
			Log.d(TAG, "syncedCount: " + syncedCount);
			if (syncedCount == -1) {
				notifyStatus(2,"");
			} else {
				HashMap<Integer, ArrayList<Object>> map = new HashMap<Integer, ArrayList<Object>>();
				ArrayList<Object> 		list = new ArrayList<Object>();
				// A count of 0 still delivers the map, holding an empty list.
				if(syncedCount>0){
					for (HEM7081ITData r : records) {
						MeasurementRecord rec = new MeasurementRecord();
                        rec.setIndex(r.index);
                        rec.setDiastolic((short) r.pulseRate);
                        rec.setSystolic((short)r.diastolic);
                        rec.setPulse((short) r.meanPressure);
                        if (r.isBit9Set()) {
                            rec.setValid(true);
                        } else {
                            rec.setValid(false);
                        }

                        if (r.isBit8Set()) {
                            rec.setFlagged(true);
                        } else {
                            rec.setFlagged(false);
                        }
                        Log.d(TAG,r.year+"-"+(r.month-1)+"-"+r.day+" "+r.hour+":"+r.minute+":"+r.second);						
						// Reverses the encoding in syncTime(): 2000 is added back to the year, and
						// 1 is taken from the month for Calendar's zero-based months, so device
						// month 1 becomes Calendar.JANUARY.
						calendar.set(r.year+2000, r.month-1, r.day, r.hour, r.minute, r.second);
                        rec.setTimestamp(calendar.getTimeInMillis());
                        list.add(rec);
					}
				}				
				// The list goes in under RetryConfig.retryCount, the map's only key.
				map.put(RetryConfig.retryCount, list);
				notifySynced(map);
			}			
		}
	}
	
	private void notifyStatus (int statusCode, String errorMessage) {
		if (syncListener != null) {
			syncListener.onStatusMessage(statusCode, errorMessage);
		}
	}
	
	private void notifySynced (HashMap<Integer, ArrayList<Object>> map) {
		if (syncListener != null) {
			syncListener.onDataSynced(map);
		}
	}

	public boolean 				isRunning () {
		return running;
	}
	
	public void 				setRunning (boolean on) {
		running = on;
	}
}
