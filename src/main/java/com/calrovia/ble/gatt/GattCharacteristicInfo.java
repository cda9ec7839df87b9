/*
 * Plain holder for a service, characteristic and descriptor UUID triple plus a properties bitmask,
 * filled during service discovery and queued for the listener. The descriptor UUID has a setter
 * but no getter, so outside this class it shows only through toString.
 */
package com.calrovia.ble.gatt;

import java.util.UUID;

public class GattCharacteristicInfo {
	private UUID serviceUuid;
	private UUID characteristicUuid;
	private UUID descriptorUuid;
	/**
	 * Stays 0 unless setProperties is called, which the discovery pass in GattCallbackHandler does
	 * not do.
	 */
	private int properties;
	
	public int getProperties() {
		return properties;
	}

	public void setProperties(int properties) {
		this.properties = properties;
	}

	public void setServiceUuid(UUID serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public UUID getServiceUuid() {
		return serviceUuid;
	}

	public void setCharacteristicUuid(UUID characteristicUuid) {
		this.characteristicUuid = characteristicUuid;
	}

	public UUID getCharacteristicUuid() {
		return characteristicUuid;
	}
	
	public void setDescriptorUuid(UUID descriptorUuid) {
		this.descriptorUuid = descriptorUuid;
	}

    @Override
    public String toString() {
        return "GattCharacteristic [serviceUUID=" + serviceUuid + ", characterUUID=" + characteristicUuid + ", descriptorUUID=" + descriptorUuid + ", properties=" + properties + "]";
    }
}
