package com.calrovia.ble.gatt.packet;

import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.protocol.DeviceDataPackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Frames A5 packets for one device and puts the notified frames back together.
 * <p>
 * A packet is version (2 bytes), serial number (2), payload length (2), payload, and the CRC-32 of
 * the payload (4, big-endian). The payload's first byte is its command. The packet is cut into
 * frames of at most 20 bytes: frame index (from 0), frame count, then up to 18 packet bytes.
 * <p>
 * WeChat packets (0xFE, version, 2-byte total length, ...) arrive in 20-byte pieces and are handed
 * on whole as hex text. Call messages for the call service are built by buildCallMessagePackets.
 */
public class GattCallbackAdapter {

	/**
	 * Command byte of the login request a device sends after connecting.
	 */
	public static final String LOGIN_REQUEST_COMMAND = "01";

	private static final int FRAME_SIZE = 20;
	private static final int FRAME_HEADER = 2;
	private static final int PACKET_HEADER = 6;
	private static final int CRC_SIZE = 4;

	private final String mac;
	private final PacketDataListener listener;
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private final ByteArrayOutputStream wechatPacket = new ByteArrayOutputStream();
	private int wechatLength;

	public GattCallbackAdapter(String mac, PacketDataListener listener) {
		this.mac = mac;
		this.listener = listener;
	}

	/**
	 * The frames of one packet, one after the other; write them 20 bytes at a time. serial and
	 * version are 4 hex digits each; a missing version is sent as 0000.
	 */
	public byte[] buildPacket(String serial, byte[] payload, String version) {
		byte[] versionBytes = BleUtils.parseHexString(version);
		byte[] serialBytes = BleUtils.parseHexString(serial);
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(versionBytes != null && versionBytes.length == 2 ? versionBytes : new byte[2], 0, 2);
		packet.write(serialBytes != null && serialBytes.length == 2 ? serialBytes : new byte[2], 0, 2);
		packet.write(payload.length >> 8);
		packet.write(payload.length);
		packet.write(payload, 0, payload.length);
		byte[] crc = BleUtils.crc32ToBytes(payload);
		packet.write(crc, 0, crc.length);
		byte[] body = packet.toByteArray();

		int chunk = FRAME_SIZE - FRAME_HEADER;
		int count = (body.length + chunk - 1) / chunk;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			int length = Math.min(chunk, body.length - i * chunk);
			out.write(i);
			out.write(count);
			out.write(body, i * chunk, length);
		}
		return out.toByteArray();
	}

	public byte[] buildResponsePacket(String serial, byte[] payload, String version) {
		return buildPacket(serial, payload, version);
	}

	public byte[] buildAuthResponse(String serial, byte[] payload, String version) {
		return buildPacket(serial, payload, version);
	}

	/**
	 * Takes one notified A5 frame. When a packet is complete it goes to the listener: a login
	 * request to onAuthRequest, any other packet to onDataPackage. It is verified when its CRC
	 * matches and its version is the one given. Frames out of order are handed to
	 * onUntreatedPackets.
	 */
	public synchronized void handlePacket(UUID characteristic, byte[] frame, String version) {
		if (frame == null || frame.length <= FRAME_HEADER) {
			dropFrames(frame);
			return;
		}
		int index = frame[0] & 0xff;
		int count = frame[1] & 0xff;
		if (index == 0 && !frames.isEmpty()) {
			dropFrames(null);
		}
		if (index != frames.size() || count == 0 || index >= count) {
			dropFrames(frame);
			return;
		}
		frames.add(frame);
		if (frames.size() < count) {
			return;
		}
		DeviceDataPackage dataPackage = parsePacket(version);
		if (dataPackage == null) {
			dropFrames(null);
			return;
		}
		frames.clear();
		if (LOGIN_REQUEST_COMMAND.equalsIgnoreCase(dataPackage.getPacketCommand())) {
			listener.onAuthRequest(mac, dataPackage);
		} else {
			listener.onDataPackage(mac, dataPackage);
		}
	}

	public void handleData(UUID characteristic, byte[] frame, String version) {
		handlePacket(characteristic, frame, version);
	}

	public void handlePacket(UUID characteristic, byte[] value) {
		handleWechatPacket(characteristic, value);
	}

	/**
	 * Takes one notified piece of a WeChat packet; the whole packet goes to onWechatMeasureData.
	 */
	public synchronized void handleWechatPacket(UUID characteristic, byte[] value) {
		if (value == null || value.length == 0) {
			return;
		}
		if (wechatPacket.size() == 0) {
			if ((value[0] & 0xff) != 0xFE || value.length < 4) {
				listener.onUntreatedPackets(mac, Arrays.asList(BleUtils.bytesToHex(value)));
				return;
			}
			wechatLength = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
		}
		wechatPacket.write(value, 0, value.length);
		if (wechatPacket.size() >= wechatLength) {
			String packet = BleUtils.bytesToHex(wechatPacket.toByteArray());
			wechatPacket.reset();
			listener.onWechatMeasureData(mac, packet);
		}
	}

	/**
	 * The call-service frames announcing a call from number (hex text each): a body of length,
	 * [0x01, 0x01, number length, number in UTF-8] and the low byte of the sum of those bytes,
	 * cut into frames numbered from 1 that carry up to 19 body bytes. Null for a null number.
	 */
	public static List<String> buildCallMessagePackets(String number) {
		if (number == null) {
			return null;
		}
		byte[] numberBytes = number.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		byte[] body = new byte[numberBytes.length + 5];
		body[0] = (byte) (numberBytes.length + 4);
		body[1] = 0x01;
		body[2] = 0x01;
		body[3] = (byte) numberBytes.length;
		System.arraycopy(numberBytes, 0, body, 4, numberBytes.length);
		int sum = 0;
		for (int i = 1; i < body.length - 1; i++) {
			sum += body[i] & 0xff;
		}
		body[body.length - 1] = (byte) sum;
		List<String> packets = new ArrayList<String>();
		int chunk = FRAME_SIZE - 1;
		for (int i = 0; i * chunk < body.length; i++) {
			byte[] frame = new byte[Math.min(chunk, body.length - i * chunk) + 1];
			frame[0] = (byte) (i + 1);
			System.arraycopy(body, i * chunk, frame, 1, frame.length - 1);
			packets.add(BleUtils.bytesToHex(frame));
		}
		return packets;
	}

	public static List<String> splitCallMessage(String number) {
		return buildCallMessagePackets(number);
	}

	private DeviceDataPackage parsePacket(String version) {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] frame : frames) {
			joined.write(frame, FRAME_HEADER, frame.length - FRAME_HEADER);
		}
		byte[] body = joined.toByteArray();
		if (body.length < PACKET_HEADER + CRC_SIZE) {
			return null;
		}
		int length = ((body[4] & 0xff) << 8) | (body[5] & 0xff);
		if (length == 0 || body.length < PACKET_HEADER + length + CRC_SIZE) {
			return null;
		}
		byte[] payload = Arrays.copyOfRange(body, PACKET_HEADER, PACKET_HEADER + length);
		byte[] crc = Arrays.copyOfRange(body, PACKET_HEADER + length, PACKET_HEADER + length + CRC_SIZE);
		byte[] last = frames.get(frames.size() - 1);

		DeviceDataPackage dataPackage = new DeviceDataPackage();
		dataPackage.setCommandVersion(BleUtils.bytesToHex(Arrays.copyOfRange(body, 0, 2)));
		dataPackage.setPacketSerialNumber(BleUtils.bytesToHex(Arrays.copyOfRange(body, 2, 4)));
		dataPackage.setTotalPacketLength(length);
		dataPackage.setFrameCount(frames.size());
		dataPackage.setFrameSerialNumber(last[0] & 0xff);
		dataPackage.setFrameLength(last.length);
		dataPackage.setPacketCommand(BleUtils.bytesToHex(new byte[] { payload[0] }));
		dataPackage.setData(BleUtils.bytesToHex(payload));
		dataPackage.setCrc32Value(BleUtils.bytesToHex(crc));
		dataPackage.setVerified(Arrays.equals(crc, BleUtils.crc32ToBytes(payload))
				&& (version == null || version.equalsIgnoreCase(dataPackage.getCommandVersion())));
		return dataPackage;
	}

	/**
	 * Hands the collected frames, and the given one, to onUntreatedPackets and starts over.
	 */
	private void dropFrames(byte[] frame) {
		List<String> untreated = new ArrayList<String>();
		for (byte[] f : frames) {
			untreated.add(BleUtils.bytesToHex(f));
		}
		if (frame != null) {
			untreated.add(BleUtils.bytesToHex(frame));
		}
		frames.clear();
		if (!untreated.isEmpty()) {
			listener.onUntreatedPackets(mac, untreated);
		}
	}
}
