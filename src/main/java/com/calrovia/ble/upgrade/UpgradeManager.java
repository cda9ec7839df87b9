/*
 * Keeps one firmware-upgrade handler per device address and routes each start, cancel and status
 * event to it. startUpgrade checks the input, picks a Mombo Plus DFU manager or a pedometer
 * handler from the file name, and stores it under the upper-cased address. Both handlers report
 * back through UpgradeStatusAdapter, which updates the progress map and removes the handler when
 * an upgrade ends. init must run before any other call, because it creates both maps.
 */
package com.calrovia.ble.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.protocol.PacketQueueFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpgradeManager {
	/**
	 * The last reported percentage for each upper-cased address, shared with UpgradeStatusAdapter.
	 */
	Map progress;
	UpgradeListener listener;
	private Context context;
	private static UpgradeManager instance;
	private UpgradeCallback statusCallback = new UpgradeStatusAdapter(this);
	private UpgradeManager(){
		
	}
	
	public static UpgradeManager getInstance(){
		// Locks on every call, so concurrent first calls still end up with one instance.
		synchronized (UpgradeManager.class) {
			if(instance==null){
				instance = new UpgradeManager();
			}
			return instance;
		}
	}
	
	/**
	 * Reports failure code 1 for an empty address and code 2 for a missing, non-regular or wrongly
	 * named file. The extension test is case-insensitive, so "fw.hex" passes.
	 */
	private boolean validateFile(String macAddress,File upgradeFile){
		if(macAddress==null||macAddress.length()==0){
			BleLog.log(this,"Error! failed to upgrade device firmware..reason null"+macAddress,1);
			if(listener!=null){
				listener.onStatusChanged(macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE, 1);
			}
			return false;
		}
		if(upgradeFile==null||!upgradeFile.isFile()||!upgradeFile.exists()){
			BleLog.log(this,"Error! failed to upgrade device firmware..reason upgrade file.."+macAddress,1);
			if(listener!=null){
				listener.onStatusChanged(macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE, 2);
			}
			return false;
		}
		String fileName = upgradeFile.getName().toUpperCase();
		if(!fileName.endsWith(".HEX")
				&&!fileName.endsWith(".LSF")){
			BleLog.log(this,"Error! failed to upgrade device firmware..reason upgrade file.."+macAddress,1);
			if(listener!=null){
				listener.onStatusChanged(macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE, 2);
			}
			return false;
		}
		return true;
	}
	/**
	 * Map keys are upper case, so "aa:bb" and "AA:BB" refer to the same entry.
	 */
	final String normalizeAddress(String macAddress){
		if(macAddress==null||macAddress.length()==0){
			return null;
		}
		return macAddress.toUpperCase();
	}
	private Map handlers;
	public Object getHandler(String macAddress){
		String key = normalizeAddress(macAddress);
		if(key==null){
			return null;
		}
		if(!handlers.containsKey(key)){
			return null;
		}
		return handlers.get(key);
	}
	@SuppressLint("NewApi") 
	public void init(Context context,UpgradeListener listener){
		this.context = context;
		this.listener = listener;
		this.handlers = new HashMap<String, Object>();
		this.progress = new HashMap();
	}
	public void startUpgrade(String macAddress,File upgradeFile){
		boolean success = this.validateFile(macAddress, upgradeFile);
		if(!success){
			return;
		}
		String key = normalizeAddress(macAddress);
		// A stored handler means an upgrade is already running for this address, so the request is
		// only logged and no failure callback is sent.
		Object upgradeHandler = this.getHandler(key);
		if(key==null||upgradeHandler!=null){
			BleLog.log(this,"Error,failed to upgrade device....reason upgrade state", 3);
			return;
		}
		progress.remove(key);
		String fileName = upgradeFile.getName().toUpperCase();
		int model = BleUtils.getDeviceTypeByPrefix(fileName);
		String checkModel = BleUtils.getDeviceTypeCode(fileName);
		// Mombo Plus firmware: model prefix 415/417/418 and an .LSF file
		if((fileName.startsWith("415")||fileName.startsWith("417")||fileName.startsWith("418"))
			&&(fileName.endsWith(".LSF"))){
			BleLog.log(this,"create dfu handler for upgrade mombo plus with mac:"+macAddress,1);
			MomboPlusDfuManager momboDfuManager = new MomboPlusDfuManager(this.context,this.statusCallback);
			momboDfuManager.startUpgradeFromFile(null,key, PacketQueueFactory.createMomboQueue(), upgradeFile);
			progress.put(key, Integer.valueOf(0));
			handlers.put(key, momboDfuManager);

		}else if(model!=0&&checkModel!=null){
			BleLog.log(this,"create dfu handler for upgrade normal pedometer with mac:"+macAddress,1);
			PedometerUpgradeHandler dfuManager = new PedometerUpgradeHandler(this.context,this.statusCallback);
			dfuManager.startUpgrade(key,PacketQueueFactory.createPedometerQueue(), upgradeFile, model, checkModel);
			progress.put(key, Integer.valueOf(0));
			handlers.put(key, dfuManager);
		}else{
			BleLog.log(this,"Error,failed to upgrade device with updatemodel="+model+"; checkmodel="+checkModel,1);
			if(listener!=null){
				listener.onStatusChanged(macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE, 2);
			}

		}

		
		
		
	}
	public void cancelAll(){
		if(handlers!=null&&handlers.size()>0){
			// Each handler is released, and its address is reported as failure 23. The progress
			// map is left as it is.
			for(Map.Entry entry:(Set<Map.Entry>)handlers.entrySet()){
				Object object = entry.getValue();
				if(object==null){
					continue;
				}
				if(object instanceof PedometerUpgradeHandler){
					((PedometerUpgradeHandler)object).release();
					if(this.listener!=null){
						listener.onStatusChanged((String)entry.getKey(), DeviceUpgradeStatus.UPGRAGE_FAILURE, 23);
					}
				} else if(object instanceof MomboPlusDfuManager){
					((MomboPlusDfuManager)object).release();
					if(this.listener!=null){
						listener.onStatusChanged((String)entry.getKey(), DeviceUpgradeStatus.UPGRAGE_FAILURE, 23);
					}
				}
			}
			handlers.clear();
		}
	}
	/**
	 * Asks the handler to cancel and then drops it from the map. No status is reported here, and
	 * the progress entry stays until the next startUpgrade clears it.
	 */
	public void cancelUpgrade(String macAddress){
		String key = this.normalizeAddress(macAddress);
		if(key==null){
			return;
		}
		Object object = this.getHandler(key);
		if(object==null){
			return;
		}

		BleLog.log(this,"Warning,try to cancel upgrade process,now.....",3);

		if(object instanceof MomboPlusDfuManager){
			((MomboPlusDfuManager)object).cancelUpgradeRequest();
		} else if(object instanceof PedometerUpgradeHandler){
			((PedometerUpgradeHandler)object).cancelUpgradeRequest();
		}
		handlers.remove(key);

		
	}
	/**
	 * Called by UpgradeStatusAdapter once an upgrade succeeds or fails, so the same address can be
	 * upgraded again.
	 */
	public void removeHandler(String macAddress){
		String key = normalizeAddress(macAddress);
		if(key==null||!handlers.containsKey(key)){
			return;
		}
		this.progress.remove(key);
		this.handlers.remove(key);
	}
	
}
