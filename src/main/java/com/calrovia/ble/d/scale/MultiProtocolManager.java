/*
 * Singleton that remembers which known devices use a protocol listed with a service UUID, and
 * matches them against the devices the system reports as connected over GATT.
 * filterMultiProtocolDevices builds the remembered list, and hasMultiProtocolDevices reports
 * whether it is non-empty. init must have stored a Context before getMultiProtocolConnectedDevices
 * queries the BluetoothManager. The three query methods lock on the instance while they use the
 * list.
 */
package com.calrovia.ble.d.scale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.DeviceSession;
import com.calrovia.ble.log.BleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * multi protocol manager
 * 
 */
@SuppressLint({"NewApi", "InlinedApi" })
public class MultiProtocolManager {

	// Keys are protocol type names; a device counts as multi-protocol only when its protocol type
	// is one of these keys, and the UUID values are not read here.
	private static final Map protocolServiceUuids;
	static {
		
		Map<String,String> dMap = new HashMap<String, String>();
		dMap.put(ProtocolType.A5.toString(), BleUuids.PEDOMETER_SERVICE_UUID_A5.toString());
		dMap.put(ProtocolType.WECHAT_PEDOMETER.toString(), BleUuids.PEDOMETER_SERVICE_UUID_WECHAT.toString());
		dMap.put(ProtocolType.WECHAT_CALL_PEDOMETER.toString(), BleUuids.PEDOMETER_ANCS_SERVICE_UUID.toString());
		protocolServiceUuids =  Collections.unmodifiableMap(dMap);
	}

	
	private static MultiProtocolManager instance = null;

	public static MultiProtocolManager getInstance() {
		synchronized (MultiProtocolManager.class) {
			if (instance == null) {
				instance = new MultiProtocolManager();
			}
			return instance;
		}
	}

	private MultiProtocolManager() {
		
	}

	private Context context;
	private List multiProtocolDevices;
	
	private List getConnectedBluetoothDevices(){
		synchronized (this) {
		    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		    if (manager != null) {
		        List<BluetoothDevice> devices = manager.getConnectedDevices(BluetoothProfile.GATT);
		        return devices;
		    }
		    return null;
		}
	}
	
	// Replaces the remembered list with the non-null entries whose protocol type is a key of
	// protocolServiceUuids, and returns that list; null or empty input returns null and keeps the
	// previous list.
	public  List filterMultiProtocolDevices(Map protocolDevices){
		
		synchronized (this) {
			if(null != protocolDevices && protocolDevices.size()>0){
				
				multiProtocolDevices = new ArrayList();
				
				Set<Map.Entry> deviceSet = protocolDevices.entrySet();
				for(Map.Entry pair:deviceSet){
					
					LsDeviceInfo dInfo = (LsDeviceInfo)pair.getValue();
					if(null == dInfo){
						continue;
					}
					if(protocolServiceUuids.containsKey(dInfo.getProtocolType())){
						multiProtocolDevices.add(dInfo);
					}
				}
				return multiProtocolDevices;
			}else{

				return null;
			}
		}
	}
	
	/**
	 * stores the context and clears the device list
	 * 
	 * */
	public void init(Context context) {
		// Clears the list, so filterMultiProtocolDevices must run again after init before any
		// connected device can be returned.
		this.context = context;
		this.multiProtocolDevices = null;
	}

	/**
	 * get multi protocol devices which are connected
	 * */
	public List getMultiProtocolConnectedDevices() {
		
		synchronized (this) {
			if(null == multiProtocolDevices || multiProtocolDevices.size()==0){
				return null;
			}
			// Returns null when nothing was filtered or nothing is connected, but an empty list
			// when connected devices exist and none of them match.
			List cDevices = getConnectedBluetoothDevices();
			if(null == cDevices || cDevices.size()==0){
				return null;
			}
			
			List returnDevices = new ArrayList();
			Iterator it = cDevices.iterator();
			while(it.hasNext()){
				BluetoothDevice bDevice = (BluetoothDevice) it.next();
				
				String mac = bDevice.getAddress();
				if(null != mac && mac.length()>0){
					
					Iterator it2 = multiProtocolDevices.iterator();
					while(it2.hasNext()){
						LsDeviceInfo lDevice = (LsDeviceInfo) it2.next();
						// MACs are compared ignoring case; a remembered device listed twice yields
						// two sessions for the same connected device.
						if(mac.equalsIgnoreCase(lDevice.getMacAddress())){
							DeviceSession session = new DeviceSession();
							session.setBluetoothDevice(bDevice);
							session.setDeviceInfo(lDevice);
							returnDevices.add(session);
						}
					}
				}
				
			}
			return returnDevices;
		}
	}

	public boolean hasMultiProtocolDevices(){
		synchronized (this) {
			if(null == multiProtocolDevices || multiProtocolDevices.size()==0){
				BleLog.log(this, "no multi protocol devices.....", 3);
				return false;
			}
			return true;
		}
	}
}
