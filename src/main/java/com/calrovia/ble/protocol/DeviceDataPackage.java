/*
 * Holds the parsed fields of one frame of a device data packet as a plain mutable bean: command
 * and packet identifiers, total and frame lengths, frame position and count, the frame payload, a
 * CRC32 string and a verified flag. Fields start as null, zero or false, and they are filled only
 * through setters. None of the setters checks its value against any other field.
 */
package com.calrovia.ble.protocol;

public class DeviceDataPackage {
    // 命令版本
    private String commandVersion;
    // 数据包序号
    private String packetSerialNumber;
    // 数据包总长度
    private int totalPacketLength;
    // 帧序号
    private int frameSerialNumber;
    // 帧长度
    private int frameLength;
    /**
     * Number of frames the packet is split into; no code here keeps frameSerialNumber within this
     * count.
     */
    private int frameCount;
    // 帧数据
    private String data;
    /**
     * CRC32 kept as text; this class never computes it from data, so it holds whatever the caller
     * stored.
     */
    private String crc32Value;

    private String packetCommand;

    /**
     * Changed only through setVerified, so it reflects a check made by the caller, not one made in
     * this class.
     */
    private boolean isVerified;

    public String getPacketCommand() {
        return packetCommand;
    }

    public void setTotalPacketLength(int totalPacketLength) {
        this.totalPacketLength = totalPacketLength;
    }

    public void setPacketCommand(String packetCommand) {
        this.packetCommand = packetCommand;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public String getPacketSerialNumber() {
        return packetSerialNumber;
    }

    public void setFrameSerialNumber(int frameSerialNumber) {
        this.frameSerialNumber = frameSerialNumber;
    }

    public void setPacketSerialNumber(String packetSerialNumber) {
        this.packetSerialNumber = packetSerialNumber;
    }

    public int getTotalPacketLength() {
        return totalPacketLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFrameSerialNumber() {
        return frameSerialNumber;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setCrc32Value(String crc32Value) {
        this.crc32Value = crc32Value;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setCommandVersion(String commandVersion) {
        this.commandVersion = commandVersion;
    }

    public String getData() {
        return data;
    }

    public String getCrc32Value() {
        return crc32Value;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getCommandVersion() {
        return commandVersion;
    }

    @Override
    public String toString() {
        // Prints every field, with frameCount last even though it is declared earlier; unset
        // strings print as null.
        return "DeviceDataPackage [commandVersion=" + commandVersion + ", packetSerialNumber=" + packetSerialNumber
                + ", totalPacketLength=" + totalPacketLength + ", frameSerialNumber=" + frameSerialNumber
                + ", frameLength=" + frameLength + ", data=" + data + ", crc32Value=" + crc32Value
                + ", packetCommand=" + packetCommand + ", isVerified=" + isVerified + ", frameCount=" + frameCount
                + "]";
    }

}
