package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGatt;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The Gatt listener for Library external.
 * 
 */
public abstract class GattListener {

	/**
	 * 服务uuid,特征值uuid
	 * 
	 * @param serviceUuid
	 * @param characterUuid
	 */
	public void onDescriptorWritten(UUID serviceUuid, UUID characterUuid) {

	}

	/**
	 * 连接建立。
	 * 
	 * @param gatt
	 *            the gatt
	 * @param oldStatus
	 *            the old status
	 * @param newStatus
	 *            the new status
	 */
	public void onConnected(BluetoothGatt gatt, int oldStatus, int newStatus) {

	}

	/**
	 * 连接异常断开。
	 * 
	 * @param gatt
	 *            the mBTGatt
	 * @param oldStatus
	 *            the old status
	 * @param newStatus
	 *            the new status
	 */
	public void onConnectionLost(BluetoothGatt gatt, int oldStatus, int newStatus) {
		
	}

	/**
	 * 连接断开。
	 * 
	 * @param gatt
	 *            the mBTGatt
	 * @param oldStatus
	 *            the old status
	 * @param newStatus
	 *            the new status
	 */
	public void onDisconnected(BluetoothGatt gatt, int oldStatus, int newStatus) {
		
	}

	/**
	 * 服务初始化失败。
	 */
	public void onServicesDiscoveryFailed() {

	}

	/**
	 * 服务初始化成功。
	 */
	public void onServicesDiscovered(List serviceUuids, Queue<GattCharacteristicInfo> descriptorQueue, Queue<GattCharacteristicInfo> characterQueue) {

	}

	/**
	 * 通道数据更新。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the characteristic uuid
	 * @param data
	 *            the data
	 */
	public void onCharacteristicChanged(UUID serviceUuid, UUID characterUuid, byte[] data) {

	}

	/**
	 * 读取数据成功。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param data
	 *            the data
	 */
	public void onCharacteristicRead(UUID serviceUuid, UUID characterUuid, byte[] data) {

	}

	/**
	 * 数据写入回调。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param data
	 *            the data
	 */
	public void onCharacteristicWritten(UUID serviceUuid, UUID characterUuid, byte[] data) {

	}

}
