/*
 * Receives Android GATT callbacks for one BaseBleWorker and turns them into changes to that
 * worker's fields and calls on its gatt listener. A connection change either starts service
 * discovery or closes the link. Discovery walks every service, characteristic and descriptor to
 * build two queues and a UUID list for the listener. Reads in chained mode step through the
 * worker's read queue until it is empty. Each callback except onMessage runs its body under a lock
 * on this handler, so those bodies do not overlap while they change shared worker fields such as
 * currentRead, services and servicesRequested.
 */
package com.calrovia.ble.gatt.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.gatt.AbstractGattCallback;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.command.BleUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Keeps no state of its own beyond the worker; every value it reads or changes lives on that
 * worker, so the worker passed in must not be null.
 */
class GattCallbackHandler extends AbstractGattCallback {
	final BaseBleWorker connection;

	GattCallbackHandler(final BaseBleWorker connection) {
		this.connection = connection;
	}
	
	@Override
	public void onMessage(String content) {
		// With no gatt listener set, the message is dropped.
		if (connection.gattListener != null) {
			connection.gattListener.onMessage(content);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		synchronized (this) {
			byte[] data = characteristic.getValue();
			UUID uuid = characteristic.getUuid();
			UUID service_uuid = characteristic.getService().getUuid();
			// A null or empty value is ignored: it is not reported, logged or forwarded.
			if (data != null && data.length > 0) {
				String body = BleUtils.bytesToDashHex(data);
				// Values from the DFU indicate characteristic skip the action report but are still
				// logged and forwarded.
				if (!uuid.equals(BleUuids.APOLLO_DEVICE_DFU_INDICATE_UUID))
					ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Receive_Data, true, body, BleUtils.getShortUuid(uuid));
				BleLog.print(this,"undate value from characteristic(" + BleUtils.getShortUuid(uuid) + "),length=" + data.length + ",source data=" + BleUtils.bytesToDashHex(data), 3);
				if (connection.gattListener != null) {
					connection.gattListener.onCharacteristicChanged(service_uuid, uuid, data);
				}
			}
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		synchronized (this) {
			// updateState(false, ...) is called before the value is examined, so it runs for
			// failed and empty reads too.
			connection.updateState(false, "on characteristic read");
			byte[] data = characteristic.getValue();
			UUID uuid = characteristic.getUuid();
			UUID service_uuid = characteristic.getService().getUuid();
			// The status argument is not checked; the result counts as a read only when the value
			// is non-empty.
			if (data != null && data.length > 0) {
				BleLog.print(this, "onCharacteristicRead (" + BleUtils.getShortUuid(uuid) + "),data=" + BleUtils.bytesToDashHex(data), 3);
				// In READ_CHARACTERISTIC mode, reads are chained. Each value is handed on, then
				// the next queued read starts, and READ_DONE is sent once nextRead returns
				// null.
				if (CharacteristicStatus.READ_CHARACTERISTIC == connection.readMode) {
					
					connection.notifyRead(service_uuid, uuid, data);
					ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Read_Character, true, BleUtils.getShortUuid(uuid), BleUtils.getShortUuid(uuid));
					connection.currentRead = connection.nextRead(connection.readQueue, connection.currentRead);
					// A false return from readCharacteristic means that read did not start, so no
					// callback will follow for it and the loop moves to the next entry. For
					// example, with B and C queued after A, if B fails to start and C starts,
					// currentRead becomes C and READ_DONE waits for C.
					while (connection.currentRead != null && !connection.readCharacteristic(connection.currentRead, connection.readFilter)) {// read next
						connection.currentRead = connection.nextRead(connection.readQueue, connection.currentRead);
					}
					// READ_DONE carries the UUIDs of the read that just finished, not of any
					// queued entry.
					if (connection.currentRead == null) {
						connection.notifyCharacteristic(CharacteristicStatus.READ_DONE, service_uuid, uuid);
					}
				} else {
					// Outside chained mode, the read queue is untouched and the value goes
					// straight to the listener.
					ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Read_Character, true, BleUtils.getShortUuid(uuid), BleUtils.getShortUuid(uuid));
					if (connection.gattListener != null) {
						connection.gattListener.onCharacteristicRead(service_uuid, uuid, data);
					}
				}
			} else if (CharacteristicStatus.READ_CHARACTERISTIC == connection.readMode) {
				// An empty or failed read still moves the chain on to the next queued read.
				connection.currentRead = connection.nextRead(connection.readQueue, connection.currentRead);
				// Same skipping loop as above, so one empty read does not stall the rest of the
				// chain.
				while (connection.currentRead != null && !connection.readCharacteristic(connection.currentRead, connection.readFilter)) {// read next
					connection.currentRead = connection.nextRead(connection.readQueue, connection.currentRead);
				}
				if (connection.currentRead == null) {
					connection.notifyCharacteristic(CharacteristicStatus.READ_DONE, service_uuid, uuid);
				}
			}
		}

	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		synchronized (this) {
			// As with reads, updateState is called regardless of the write status.
			connection.updateState(false, "on characteristic write");
			String result = "write success";
			result += " with status >> " + connection.getWorkingStatus();
			connection.print(connection.createLogInfo(result, 3));
			// The value taken here is the characteristic's current value, which is passed on as
			// the written data.
			byte[] _data = characteristic.getValue();
			UUID uuid = characteristic.getUuid();
			UUID service_uuid = characteristic.getService().getUuid();
			// handleWrite runs only while a push-command response is pending and the link is fully
			// connected; the listener below is notified in every case.
			if (connection.pendingResponse != null && DeviceConnectState.CONNECTED_SUCCESS == connection.connectState && ResponseType.RESPONSE_PUSH_COMMAND == connection.pendingResponse.getResponseType()) {
				connection.handleWrite(connection.macAddress, _data, service_uuid, uuid, connection.packetProfile);
			}
			if (connection.gattListener != null) {
				connection.gattListener.onCharacteristicWrite(service_uuid, uuid, _data);
			}
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int gattStatus, int connectStatus) {
		synchronized (this) {
			// Callbacks without a resolvable device address are dropped before any worker field
			// changes.
			if(gatt==null||gatt.getDevice()==null||gatt.getDevice().getAddress()==null){
				return;
			}
			BluetoothGatt gattObject = gatt;
			// The worker adopts the gatt object from each accepted callback, whichever branch
			// follows.
			connection.bluetoothGatt = gattObject;
			String content = "gattStatus:" + gattStatus + ",connectStatus:" + connectStatus;
			connection.print(connection.createMessageLogInfo(connection.macAddress, content, BleActionEventType.Connect_State_Change, null, true));

			// Only GATT_SUCCESS together with STATE_CONNECTED counts as connected. Any other pair,
			// such as a non-success status with STATE_CONNECTED, takes the disconnect branch.
			if (gattStatus == BluetoothGatt.GATT_SUCCESS && connectStatus == BluetoothProfile.STATE_CONNECTED) {

				// With discoverImmediately set, discovery starts at once, skipping the repeat
				// guard, the CONNECTED_GATT notice and the pause.
				if (connection.discoverImmediately) {
					BleAdapter.getInstance().startServiceDiscovery(gatt,connection.macAddress);
				} else {
					// servicesRequested allows one discovery request per connection; in this class
					// it is cleared only in the disconnect branch below.
					if (connection.servicesRequested) {
						content = "no permission to sent discover service request repeatedly...";
						connection.print(connection.createMessageLogInfo(connection.macAddress, content, BleActionEventType.Warning_Message, null, true));
						return;
					}
					// Clearing services means a disconnect before discovery finishes leaves
					// services null, which makes the disconnect branch release the gatt.
					connection.services = null;
					connection.servicesRequested = true;
					connection.handleGattChange(gatt, gattStatus, connectStatus, connection.services);
					connection.notifyConnectState(DeviceConnectState.CONNECTED_GATT, gattStatus, connectStatus);// GATT
																												// connected!
					// need to sleep for a while

					try {Thread.sleep(1000);} catch (Exception ex) {ex.printStackTrace();}
					// The link may have closed during the one-second pause, so it is checked
					// again. Discovery is then requested with the device's own address rather than
					// macAddress.
					if (connection.isDisconnected()) {
						content = "no permission to sent discover service request,devcie is disconnect...";
						connection.print(connection.createMessageLogInfo(connection.macAddress, content, BleActionEventType.Warning_Message, null, true));
						return;
					} else {
						BleAdapter.getInstance().discoverServices(gatt,gatt.getDevice().getAddress());
					}
				}
			} else {
				// handleGattChange still sees any cached services, because nothing is cleared
				// before this call.
				connection.handleGattChange(gatt, gattStatus, connectStatus, connection.services);
				// The order is: close the worker, clear servicesRequested so the next connection
				// may request discovery, then send DISCONNECTED.
				connection.disconnect(DisconnectStatus.CLOSE);// disconnect
																// immediately
				// reset
				connection.servicesRequested = false;
				connection.notifyConnectState(DeviceConnectState.DISCONNECTED, gattStatus, connectStatus);
				// release the gatt when no discovered services are cached
				if (connection.services == null)
					BleAdapter.getInstance().releaseGatt(gatt);
			}
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
		synchronized (this) {
			// The status is not consulted; any descriptor whose characteristic and service
			// resolve, with non-null UUIDs, is reported as written.
			if (bluetoothGattDescriptor != null && bluetoothGattDescriptor.getCharacteristic() != null && bluetoothGattDescriptor.getCharacteristic().getService() != null) {
				UUID serviceUUID = bluetoothGattDescriptor.getCharacteristic().getService().getUuid();
				UUID characteristicUUID = bluetoothGattDescriptor.getCharacteristic().getUuid();
				if (serviceUUID != null && characteristicUUID != null) {
					connection.notifyDescriptorWritten(serviceUUID, characteristicUUID);
				}
			}
		}
	}

	/**
	 * Only logs the RSSI; nothing is stored on the worker or forwarded.
	 */
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		synchronized (this) {
			Log.e("sky-test", "Rssi >> =" + rssi + "; status=" + status + "; gattObj=" + gatt.getDevice().toString() + "; name >>" + gatt.getDevice().getName());
		}
	}

	/**
	 * Only logs the completion; no listener is called.
	 */
	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		synchronized (this) {
			Log.e("sky-test", "Gatt call back >> onReliableWriteCompleted ,status=" + status + "; gattObj=" + gatt.toString());
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized (this) {
			// discovered becomes true only when some characteristic has at least one descriptor,
			// so services without any descriptors count as a failed discovery.
			boolean discovered = false;
			if (gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
				connection.bluetoothGatt = gatt;
				List<BluetoothGattService> services = gatt.getServices();
				// queue collects characteristics in a supported service that carry the
				// DESCRIPTOR_UUID descriptor.
				Queue<GattCharacteristicInfo> queue = new LinkedList<GattCharacteristicInfo>();
				// infoQueue collects supported, readable characteristics of the device-info and
				// pedometer ANCS services.
				Queue<GattCharacteristicInfo> infoQueue = new LinkedList<GattCharacteristicInfo>();

				// One UUID is added per matching descriptor, so a service with three such
				// characteristics appears three times.
				List<UUID> uuidList = new ArrayList<UUID>();
				UUID service_uuid;
				BluetoothGattService _service;
				BluetoothGattCharacteristic _character;
				BluetoothGattDescriptor _descriptor;
				for (int i = 0; i < services.size(); i++) {
					_service = services.get(i);
					service_uuid = _service.getUuid();
					
					BleLog.print(this,"service uuid-" + BleUtils.getShortUuid(service_uuid), 2);
					for (int j = 0; j < _service.getCharacteristics().size(); j++) {
						_character = _service.getCharacteristics().get(j);
						
						// only supported characteristics are queued for reading
						if(ProtocolRegistry.getInstance().isCharacteristicSupported(_character.getUuid())){
							// Both service checks use the same READ property bit test, and each
							// entry records only the service and characteristic UUIDs.
							if (_service.getUuid().equals(BleUuids.DEVICEINFO_SERVICE_UUID)&&((_character.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0x00)) {
								GattCharacteristicInfo charactInfo = new GattCharacteristicInfo();
								charactInfo.setServiceUuid(_service.getUuid());
								charactInfo.setCharacteristicUuid(_character.getUuid());
								infoQueue.add(charactInfo);
								 
							}
							if (_service.getUuid().equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)&&((_character.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0x00)) {
								GattCharacteristicInfo charactInfo = new GattCharacteristicInfo();
								charactInfo.setServiceUuid(_service.getUuid());
								charactInfo.setCharacteristicUuid(_character.getUuid());
								infoQueue.add(charactInfo);
								 
							}
						}
						BleLog.print(this,"characteristic uuid-" + BleUtils.getShortUuid(_character.getUuid()), 2);
						for (int k = 0; k < _character.getDescriptors().size(); k++) {

							_descriptor = _character.getDescriptors().get(k);
							
							BleLog.print(this,"descriptor uuid-" + BleUtils.getShortUuid(_descriptor.getUuid()), 2);
                            // This test looks at whether the service is supported, not the
                            // characteristic, so it is independent of the read filter above. These
                            // entries also store the properties and descriptor UUID.
                            if (ProtocolRegistry.getInstance().isServiceSupported(_service.getUuid())&&_descriptor.getUuid().equals(BleUuids.DESCRIPTOR_UUID)) {

								uuidList.add(_service.getUuid());
								GattCharacteristicInfo charactInfo = new GattCharacteristicInfo();
								charactInfo.setServiceUuid(_service.getUuid());
								charactInfo.setCharacteristicUuid(_character.getUuid());
								charactInfo.setProperties(_character.getProperties());
								charactInfo.setDescriptorUuid(_descriptor.getUuid());
								queue.add(charactInfo);
								 

							}
							discovered = true;
						}

					}

				}
				if (discovered) {
					// record the discovered services
					connection.services = new ArrayList<BluetoothGattService>(gatt.getServices());
					// The description is built from a copy, so queue itself is left for the
					// listener.
					Queue<GattCharacteristicInfo> cacheQueue = new LinkedList<GattCharacteristicInfo>(queue);
					String desc = BleUtils.describeServicesAndCharacteristics(cacheQueue);

					ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Discover_Service, true, desc, null);

					BleLog.print(this,"successfully discovered gatt services...", 3);

					BleAdapter.getInstance().releaseGatt(connection.bluetoothGatt);
					if (connection.gattListener != null) {
						connection.gattListener.onServicesDiscovered(uuidList, queue, infoQueue);
					}
				} else {
					// Found services but no descriptors: services is cleared and the link is
					// cancelled.
					connection.services = null;
					String content = "failed to discover gatt service,incomplete...";
					connection.print(connection.createInfoLogInfo(connection.macAddress, content, BleActionEventType.Discover_Service, null, false));
					connection.disconnect(DisconnectStatus.CANCEL);

				}
			} else {
				// A null gatt or a non-success status also cancels the link, without walking any
				// services.
				connection.services = null;
				String content = "failed to discover gatt service,reason gatt status error >>" + status;
				connection.print(connection.createInfoLogInfo(connection.macAddress, content, BleActionEventType.Discover_Service, null, false));
				connection.disconnect(DisconnectStatus.CANCEL);

			}
		}
	}

}
