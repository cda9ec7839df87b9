package com.calrovia.ble.gatt.packet;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.CommandUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.push.proto.BasePush;
import com.calrovia.ble.push.proto.PushMessage;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the WeChat (AirSync) packets answered or pushed to a device, as lists of hex frames of at
 * most 20 bytes. A packet is 0xFE, version 0x01, total length (2 bytes), command id (2), sequence
 * (2, echoed from the request) and a protobuf body.
 */
public class WechatPacketUtils {

	private static final int FRAME_SIZE = 20;
	/** BaseResponse with ErrCode 0, the first field of every response. */
	private static final byte[] BASE_RESPONSE_OK = { 0x0A, 0x02, 0x08, 0x00 };
	private static final byte[] BASE_RESPONSE_ERROR = { 0x0A, 0x02, 0x08, 0x01 };

	private WechatPacketUtils() {
	}

	/**
	 * InitResponse: base response, UserIdHigh 0, UserIdLow 0.
	 */
	public static List<String> buildInitResponse(String sequence) {
		return buildPacket(PedometerCommands.ECI_resp_init, sequence, BleUtils.concatBytes(BASE_RESPONSE_OK, new byte[] { 0x10, 0x00, 0x18, 0x00 }));
	}

	/**
	 * AuthResponse: base response and an empty session key.
	 */
	public static List<String> buildAuthResponse(String sequence) {
		return buildPacket(PedometerCommands.ECI_resp_auth, sequence, BleUtils.concatBytes(BASE_RESPONSE_OK, new byte[] { 0x12, 0x00 }));
	}

	/**
	 * SendDataResponse: base response (ErrCode 0 on success, else 1) and content (hex) as data.
	 */
	public static List<String> buildDataConfirm(String sequence, boolean success, String content) {
		byte[] data = BleUtils.parseHexString(content);
		if (data == null) {
			data = new byte[0];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(success ? BASE_RESPONSE_OK : BASE_RESPONSE_ERROR, 0, BASE_RESPONSE_OK.length);
		body.write(0x12);
		body.write(data.length);
		body.write(data, 0, data.length);
		return buildPacket(PedometerCommands.ECI_resp_sendDataToManufacturerSvr, sequence, body.toByteArray());
	}

	public static List<String> buildSubCommandConfirm(String sequence, boolean success, String key, String subCode) {
		return buildDataConfirm(sequence, success, key + subCode);
	}

	/**
	 * key, weight and height as IEEE-11073 FLOATs, the week step target (4 bytes) and one more
	 * byte, as hex.
	 */
	public static String buildUserInfoContent(String key, float weight, float height, int weekTargetSteps, int flag) {
		return key + CommandUtils.toHexString(weight) + CommandUtils.toHexString(height)
				+ CommandUtils.padHexString(Integer.toHexString(weekTargetSteps), 8).toUpperCase()
				+ String.format("%02X", flag & 0xff);
	}

	/**
	 * A push (RecvDataPush) carrying the command bytes.
	 */
	public static List<String> buildCallRemindPackets(byte[] command) {
		PushMessage message = PushMessage.newBuilder().setBasePush(BasePush.getDefaultInstance()).setData(ByteString.copyFrom(command)).build();
		return buildPacket(PedometerCommands.ECI_push_pedometerDataToDevice, "0000", message.toByteArray());
	}

	/**
	 * The push that switches the alarm clocks off.
	 */
	public static List<String> buildDefaultAlarmPackets() {
		return buildCallRemindPackets(PedometerCommands.buildAlarmClockCommand(false, null));
	}

	/**
	 * The measurement data as hex text; its first byte is the packet's key.
	 */
	public static String parsePedometerData(byte[] data) {
		return BleUtils.bytesToHex(data);
	}

	public static String parseCallPedometerData(byte[] data) {
		return parsePedometerData(data);
	}

	/**
	 * The profile of a data key ("80", "C7"...); UNKNOWN for an empty or unknown key.
	 */
	public static PacketProfile parsePacketProfile(String key) {
		if (key == null || !key.matches("[0-9a-fA-F]{1,2}")) {
			return PacketProfile.UNKNOWN;
		}
		return PacketProfile.fromCommand(Integer.parseInt(key, 16));
	}

	public static boolean isSupportedProfile(PacketProfile profile) {
		return profile != null && profile != PacketProfile.UNKNOWN;
	}

	private static List<String> buildPacket(int command, String sequence, byte[] body) {
		byte[] seq = BleUtils.parseHexString(sequence);
		int length = body.length + 8;
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(0xFE);
		packet.write(0x01);
		packet.write(length >> 8);
		packet.write(length);
		packet.write(command >> 8);
		packet.write(command);
		packet.write(seq != null && seq.length == 2 ? seq : new byte[2], 0, 2);
		packet.write(body, 0, body.length);
		byte[] bytes = packet.toByteArray();
		List<String> frames = new ArrayList<String>();
		for (int i = 0; i < bytes.length; i += FRAME_SIZE) {
			byte[] frame = new byte[Math.min(FRAME_SIZE, bytes.length - i)];
			System.arraycopy(bytes, i, frame, 0, frame.length);
			frames.add(BleUtils.bytesToHex(frame));
		}
		return frames;
	}
}
