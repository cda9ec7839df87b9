/*
 * Blocking request and reply client for the blood pressure device, using streams from
 * BluetoothDeviceConnection. Each request writes a command, sleeps for at least 750 ms, then reads
 * whatever bytes have arrived. The higher-level readers check the reply with
 * AndroidUtils.isOkReply and cut fixed byte ranges out of it. sendCommandAndWait is synchronized,
 * so on one instance only one exchange runs at a time and replies are not interleaved. Errors come
 * back as null rather than as exceptions.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.util.Arrays;

/**
 * 欧姆龙血压计通信协议
 */
public class OmronProtocolClient extends BluetoothDeviceConnection {
    public final static byte[] CMD_DEVICE_ID = {};
    public final static byte[] CMD_SERIAL = {};
    public final static byte[] CMD_STATUS = {};
    public final static byte[] CMD_RANGE = {};
    public final static byte[] CMD_RESET = {};
    public final static byte[] CMD_CHECK_OK = {};
    public final static byte[] CMD_CHECK_READY = {};
    
    public final static int FLAG_ON = 0x01;
    public final static int FLAG_OFF = 0x00;

    /**
     * Lower bound for the wait between writing a command and reading its reply.
     */
    private static final int DEFAULT_DELAY_MS = 750;

    public OmronProtocolClient(BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice);
    }

    public OmronProtocolClient(BluetoothSocket socket) {
        super(socket);
    }

    public byte[] sendCommand(byte[] cmd) {
        return this.sendCommandAndWait(cmd, DEFAULT_DELAY_MS);
    }

    public synchronized byte[] sendCommandAndWait(byte[] cmd, int delayMs) {
        // The streams come from the parent connection; if either is missing nothing is written and
        // the caller gets null.
        if (outputStream == null || inputStream == null) {
            return null;
        }

        try {
            Log.v("", "sendCommandAndWait: send a command");
            outputStream.write(cmd);
            outputStream.flush();

            // Shorter delays are raised to the default; sendCommandAndWait(cmd, 100) still waits
            // 750 ms.
            Thread.sleep(delayMs < DEFAULT_DELAY_MS ? DEFAULT_DELAY_MS : delayMs);

            byte[] buffer = new byte[256];
            // available() counts only bytes already buffered, so reply bytes that arrive after the
            // sleep are not part of this result.
            int length = inputStream.available();
            Log.v("", "读取到字节数： " + length);
            int numberRead = inputStream.read(buffer, 0, length);
            Log.v("", "读取到字节数： " + numberRead);
            if (numberRead > 0)
                Log.v("", "读取到字符： " + new String(Arrays.copyOfRange(buffer, 0, numberRead)));

            // When nothing was buffered, read is asked for 0 bytes and an empty array comes back
            // instead of null.
            return Arrays.copyOfRange(buffer, 0, numberRead);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public String readDeviceId() {
        String id = null;
        byte[] response = this.sendCommand(CMD_DEVICE_ID);
        if (AndroidUtils.isOkReply(response) && response.length >= 15)
            id = new String(Arrays.copyOfRange(response, 3, 11));
        return id;
    }

    public String readSerialNumber() {
        String number = null;
        byte[] response = this.sendCommand(CMD_SERIAL);
        if (AndroidUtils.isOkReply(response) && response.length >= 21)
            number = new String(Arrays.copyOfRange(response, 4, 20));
        return number;
    }

    public byte[] readStatus() {
        return this.sendCommand(CMD_STATUS);
    }

    public int[] readRange() {
        int[] range = null;
        byte[] response;

        response = this.sendCommand(CMD_RANGE);
        if (AndroidUtils.isOkReply(response))
            range = new int[] { ((response[3] & 0xff) << 8) + (response[4] & 0xff), ((response[5] & 0xff) << 8) + (response[6] & 0xff) };

        return range;
    }

    public static byte[] buildCommand(int flag) {
        // Layout: ASCII G M D, a zero byte, the flag's high and low bytes, then a check byte.
        byte[] command = new byte[] { (byte) 'G', (byte) 'M', (byte) 'D', (byte) 0x00, 0, 0, 0 };

        // Only the low 16 bits of the flag are sent; higher bits are dropped by the byte casts.
        byte high = (byte) (flag >> 8);
        byte low = (byte) flag;

        command[4] = high;
        command[5] = low;
        // The check byte is high XOR low. Example: flag 0x0102 sends 01 02 03, and FLAG_ON sends
        // 00 01 01.
        command[6] = (byte) (high ^ low);

        return command;
    }

    public byte[] sendPacket(int flag) {
        return this.sendCommand(buildCommand(flag));
    }

    public void sendReset() {
        // Any reply is discarded, so a failed reset cannot be detected here.
        this.sendCommand(CMD_RESET);
    }

    public boolean isOkResponse() {
        byte[] response = this.sendCommand(CMD_CHECK_OK);
        // True only when the reply exists and starts with O K; no other bytes are checked.
        return AndroidUtils.isOkReply(response);
    }
    
    public boolean isReadyResponse() {
        byte[] response = this.sendCommand(CMD_CHECK_READY);
        return AndroidUtils.isOkReply(response);
    }
}
