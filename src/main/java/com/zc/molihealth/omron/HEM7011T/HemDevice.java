/*
 * Speaks the device's byte protocol on top of the connection and streams inherited from
 * OmronProtocolClient. isReady() reads the device's READY greeting, syncTime() sends a checksummed
 * clock frame after reading the device ID, and syncAllData() reads the status and range, then
 * fetches each untransferred record by index and decodes it with parseRecord(). Calls follow the
 * order used by the pairing and sync tasks: READY first, then the clock, then the data. Each step
 * ends the exchange with isOkResponse() on success or isReadyResponse() otherwise.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HemDevice extends OmronProtocolClient {
	public static final byte[] EMPTY_COMMAND 			= new byte[] {};
	public static final byte[] EMPTY_REQUEST 			= new byte[] {};
	
	public HemDevice (BluetoothSocket s) {
		super(s);
	}
	
	public HemDevice (BluetoothDevice d) {
		super(d);
	}
	
	public boolean isReady() {
		// One read of at most five bytes. The result is true only when they decode to READY in the
		// platform charset; an IOException leaves the buffer unmatched, so it returns false.
		byte[] data = new byte[5] ;
		try {
			inputStream.read(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v("","Is ready: " + new String(data));
		if (data != null && "READY".equals(new String(data))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds an 11-byte frame: three letters, a zero byte, six fields cast to one byte each, then
	 * the XOR of the six fields as a checksum. For example, fields 1, 2, 3, 0, 0, 0 give 1^2^3 =
	 * 0.
	 */
	public static byte[] buildTimeCommand(int year, int month, int day, int hour, int minute, int second) {
		byte[] time = new byte[11];
		time[0] =				0x53;	// S
		time[1] =				0x43;	// C
		time[2] =				0x4c;	// L
		time[3] =				0;
		time[4] =				(byte) year;
		time[5] =				(byte) month;
		time[6] =				(byte) day;
		time[7] =				(byte) hour;
		time[8] =				(byte) minute;
		time[9] =				(byte) second;
		time[10] =  			(byte) (year ^ month ^ day ^ hour ^ minute ^ second);
		return time;
	}

	public boolean 				sendCommandAndCheckOk(byte[] cmd) {
		return AndroidUtils.isOkReply(sendCommand(cmd));
	}
	
	public byte[]				sendEmptyCommand() {
		return sendCommand(EMPTY_COMMAND);
	}
	
	public boolean				sendEndCommand() {
		return AndroidUtils.isOkReply(sendCommand(EMPTY_REQUEST));
	}

	/**
	 * 验证是否配对成功
	 * @return 只要有返回，则假设已配对成功
	 */
	public boolean 				connectAndVerify () {
		return connect();
	}

	/**
	 * 当配对成功后执行同步时间等操作
	 * @return
	 */
	public boolean 				syncAndFinish() {
		boolean operationResult = false;
		// 同步时间
		if (isReady()) {			
			// && short-circuits, so the end command is sent only after the clock was set.
			if (syncTime(false) && sendEndCommand()) {
				operationResult = true;	
			}
		}
		// 根据操作结果提交响应
		if (operationResult) {
			isOkResponse();
		} else {
			isReadyResponse();
		}
		
		return operationResult;
	}

	/**
	 * 同步时间
	 * @param sendResponse 是否提交正确执行的BLE响应
	 * @return
	 */
	public boolean 				syncTime(boolean sendResponse) {
		boolean 					r = true;
		Calendar 					c = Calendar.getInstance();
		// The clock is sent as year minus 2000 and a 1-based month, since Calendar.MONTH counts
		// from 0.
		int 						y = c.get(Calendar.YEAR) - 2000;
		int 						mon = c.get(Calendar.MONTH) + 1;
		int 						d = c.get(Calendar.DAY_OF_MONTH);
		int							H = c.get(Calendar.HOUR_OF_DAY);
		int							m = c.get(Calendar.MINUTE);
		int							s = c.get(Calendar.SECOND);
		byte[]						timeCommand = buildTimeCommand(y, mon, d, H, m, s);
		// if time is synced
		if (TextUtils.isEmpty(readDeviceId())
				|| !sendCommandAndCheckOk(timeCommand)
				|| !AndroidUtils.isOkReply(sendEmptyCommand())) {
			// The three checks run in order and stop at the first failure: no device ID, a non-ok
			// reply to the time frame, or a non-ok reply to the following empty command.
			r = false;
		}
		
		Log.d("","syncTime(): " + r);
		
		if (sendResponse) {
			if (r) {
				isOkResponse();
			} else {
				isReadyResponse();
			}
		}

		return r;
	}
	
	/**
	 * 同步测量记录数据
	 * @param sendResponse 是否提交正确执行的BLE响应
	 * @return
	 */
	public List<HEM7081ITData>	syncAllData(boolean sendResponse) {
		List<HEM7081ITData>	list = null;
		int[] status = null;
		boolean isReady = false;
		// 先读取设备ID
		if (!TextUtils.isEmpty(readDeviceId())) {
			// 再读取设备是否有可用信息
			byte[] readStatus = readStatus();
			if (AndroidUtils.isOkReply(readStatus)) {
				// 未传输的条数，已传输的条数
				status = readRange();
				if (status != null) {
					isReady = true;
				}
			}
		}
		
		if (isReady) {
			list = new ArrayList<HEM7081ITData>();
			// Only status[0], the first value from readRange(), drives the loop; indexes 0 to
			// status[0]-1 are requested one at a time.
			int nonTransferred = status[0];
			Log.d("","syncAllData() non-transferred: " + nonTransferred);
			byte[] sendPacket = null;
			HEM7081ITData r = null;
			int total = 0;
			for (int i = 0; i < nonTransferred; i++) {
				sendPacket = 	sendPacket(i);
				// Replies under 17 bytes are skipped because parseRecord() reads up to index 16. A
				// skipped index leaves no marker, so the list can be shorter than nonTransferred.
				if (AndroidUtils.isOkReply(sendPacket) && sendPacket.length >= 17) {
					r = parseRecord(sendPacket);
					list.add(r);
					total ++;
				}				
			}
			Log.d("","syncAllData() receive: " + total);
		}
		
		if (sendResponse) {
			if (isReady) {
				isOkResponse();
			} else {
				isReadyResponse();
			}
		}
		
		// null means the ID, status or range step failed; an empty list means nothing was sent or
		// every reply was rejected.
		return list;
	}
	
	/**
	 * Bytes 3 to 10 are copied as signed single bytes. Bytes 11-12 and 15-16 are big-endian 16-bit
	 * values, so 0x01 0x2C gives 256 + 44 = 300. Bytes 13 and 14 go through
	 * AndroidUtils.toUnsignedByte.
	 */
	private HEM7081ITData parseRecord(byte[] data) {
		HEM7081ITData 				record = new HEM7081ITData();
		record.index 					= 	data[3];
		record.year						=	data[4];
		record.month						=	data[5];
		record.day						=   data[6];
		record.hour						= 	data[7];
		record.minute					=	data[8];
		record.second					=	data[9];
		record.systolic					=	data[10];
		record.diastolic				=	((data[11] & 0xff) << 8) + (data[12] & 0xff);	//非一对一
		record.pulseRate				=	AndroidUtils.toUnsignedByte((data[13]));
		record.meanPressure				=	AndroidUtils.toUnsignedByte((data[14]));
		record.statusFlags				=	(((data[15] & 0xff)<<8)+(data[16] & 0xff));
		return record;
	}
}
