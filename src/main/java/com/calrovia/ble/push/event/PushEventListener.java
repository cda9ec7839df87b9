/*
 * Mutable holder for one push waiting to go to a device: a producer sets the profile and one
 * payload form, and the code that drains the queue reads them back through the getters. The class
 * does not check that only one of the byte array, the frame list or the phone state is set, so
 * readers pick the payload by the profile.
 */
package com.calrovia.ble.push.event;

import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.List;

/**
 * One push queued for a device: its profile and either the command bytes, the WeChat frames (hex
 * text) or the phone state to send.
 */
public class PushEventListener {

	private PacketProfile packetProfile;
	private byte[] pushData;
	private List<String> packetList;
	private PhoneStateMessage phoneStateMessage;

	public PacketProfile getPacketProfile() {
		return packetProfile;
	}

	public void setPacketProfile(PacketProfile packetProfile) {
		this.packetProfile = packetProfile;
	}

	public byte[] getPushData() {
		return pushData;
	}

	public void setPushData(byte[] pushData) {
		this.pushData = pushData;
	}

	public List<String> getPacketList() {
		return packetList;
	}

	public void setPacketList(List<String> packetList) {
		this.packetList = packetList;
	}

	public PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}

	public void setPhoneStateMessage(PhoneStateMessage phoneStateMessage) {
		this.phoneStateMessage = phoneStateMessage;
	}

	@Override
	public String toString() {
		// pushData is not part of the text, so logging an event shows the profile, list and phone
		// state but never the raw command bytes; null fields print as "null".
		return "PushEventListener [packetProfile=" + packetProfile + ", packetList=" + packetList + ", phoneStateMessage=" + phoneStateMessage + "]";
	}
}
