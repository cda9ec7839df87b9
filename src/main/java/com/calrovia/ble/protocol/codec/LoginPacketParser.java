package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.gatt.packet.WechatPacketUtils;

import java.util.List;

/**
 * The replies to a WeChat login (auth) request with the given sequence.
 */
public class LoginPacketParser {
	public static List<String> parseLogin(String sequence) {
		return WechatPacketUtils.buildAuthResponse(sequence);
	}
}
