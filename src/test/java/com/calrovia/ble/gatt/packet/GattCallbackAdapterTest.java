/*
 * Round-trips packets through the GATT callback adapter. A packet built by the adapter is split
 * into 20-byte notification frames and fed back one frame at a time. A recording listener captures
 * what the adapter reports: data packages, login requests, WeChat data and frames it could not
 * place. The tests cover reassembly and header fields, a corrupted packet, a stray continuation
 * frame, and joining WeChat hex pieces.
 */
package com.calrovia.ble.gatt.packet;

import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.protocol.DeviceDataPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GattCallbackAdapterTest {

    /**
     * Keeps only the latest value each callback delivered, so an assertion sees the most recent
     * event of its kind and null for kinds that never fired.
     */
    private static class Recorder extends PacketDataListener {
        DeviceDataPackage login, data;
        String wechat;
        Collection untreated;

        @Override
        public void onLoginRequest(String mac, DeviceDataPackage dataPackage) {
            login = dataPackage;
        }

        @Override
        public void onPackageReceived(String mac, DeviceDataPackage dataPackage) {
            data = dataPackage;
        }

        @Override
        public void onWechatData(String mac, String value) {
            wechat = value;
        }

        @Override
        public void onUntreatedPackets(String mac, Collection frames) {
            untreated = frames;
        }
    }

    /**
     * Cuts a packet into 20-byte frames, with a shorter final frame when the length is not a
     * multiple of 20; for example, 45 bytes become frames of 20, 20 and 5.
     */
    private static List<byte[]> frames(byte[] packet) {
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < packet.length; i += 20) {
            frames.add(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
        }
        return frames;
    }

    /**
     * Byte 0 holds the command and each later byte holds its own index truncated to a byte, so
     * reassembly errors change the hex the test compares.
     */
    private static byte[] payload(int command, int length) {
        byte[] payload = new byte[length];
        payload[0] = (byte) command;
        for (int i = 1; i < length; i++) {
            payload[i] = (byte) i;
        }
        return payload;
    }

    @Test
    public void builtPacketIsReadBack() {
        Recorder recorder = new Recorder();
        GattCallbackAdapter adapter = new GattCallbackAdapter("AA:BB", recorder);
        byte[] payload = payload(0x33, 40);
        List<byte[]> frames = frames(adapter.buildPacket("8000", payload, "AA01"));
        // A 40-byte payload plus the adapter's header and check bytes spans three frames, so the
        // built packet is between 41 and 60 bytes long.
        assertEquals(3, frames.size());
        for (byte[] frame : frames) {
            // Frames are handed over in order with no gatt object, and the package is only
            // reported once its last frame has arrived.
            adapter.handlePacket(null, frame, "AA01");
        }
        DeviceDataPackage dataPackage = recorder.data;
        assertTrue(dataPackage.isVerified());
        assertEquals("33", dataPackage.getPacketCommand());
        assertEquals("8000", dataPackage.getPacketSerialNumber());
        assertEquals("AA01", dataPackage.getCommandVersion());
        assertEquals(BleUtils.bytesToHex(payload), dataPackage.getData());
        // An ordinary data packet goes to onPackageReceived and never to onLoginRequest.
        assertNull(recorder.login);

        // An auth response packet is routed to onLoginRequest instead, and carries the serial
        // number it was built with.
        for (byte[] frame : frames(adapter.buildAuthResponse("0001", payload(0x01, 5), "AA01"))) {
            adapter.handlePacket(null, frame, "AA01");
        }
        assertEquals("0001", recorder.login.getPacketSerialNumber());
    }

    @Test
    public void badCrcAndStrayFramesAreRefused() {
        Recorder recorder = new Recorder();
        GattCallbackAdapter adapter = new GattCallbackAdapter("AA:BB", recorder);
        List<byte[]> frames = frames(adapter.buildPacket("8000", payload(0x50, 30), "AA01"));
        byte[] last = frames.get(frames.size() - 1);
        // Flipping the low bit of the packet's last byte must fail verification, yet the package
        // is still delivered, only marked unverified.
        last[last.length - 1] ^= 0x01;
        for (byte[] frame : frames) {
            adapter.handlePacket(null, frame, "AA01");
        }
        assertFalse(recorder.data.isVerified());

        // The frame at index 1 is a continuation. Sent alone after the packet has completed, it
        // has no start to join, so it comes back untreated as a single hex string.
        adapter.handlePacket(null, frames.get(1), "AA01");
        assertEquals(Arrays.asList(BleUtils.bytesToHex(frames.get(1))), recorder.untreated);
    }

    @Test
    public void wechatPiecesAreJoined() {
        Recorder recorder = new Recorder();
        GattCallbackAdapter adapter = new GattCallbackAdapter("AA:BB", recorder);
        // buildDataConfirm returns the confirm as hex pieces, and each piece is fed to the adapter
        // as bytes in order.
        List<String> pieces = WechatPacketUtils.buildDataConfirm("0102", true, "C7" + "FF0002BC" + "00002710");
        StringBuilder whole = new StringBuilder();
        for (String piece : pieces) {
            whole.append(piece);
            adapter.handleWechatPacket(null, BleUtils.hexToBytes(piece));
        }
        // The content is long enough to need several pieces, so the joined string shows that the
        // adapter waits for all of them before reporting.
        assertTrue(pieces.size() > 1);
        assertEquals(whole.toString(), recorder.wechat);
        // FE 01, total length, SendDataResponse 20002, sequence 0102
        assertEquals(String.format("FE01%04X4E220102", whole.length() / 2), recorder.wechat.substring(0, 16));
    }
}
