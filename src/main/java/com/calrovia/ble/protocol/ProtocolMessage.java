/*
 * Pairs one OperatingDirective with the byte array for that step. The constructor stores both
 * through the setters, and the array is kept and returned by reference, so later changes to it
 * show in the message.
 */
package com.calrovia.ble.protocol;

import java.util.Arrays;

/**
 * <ul>
 * 封装解析后的蓝牙数据类对象
 * </ul>
 */
public class ProtocolMessage {
    private OperatingDirective operatingDirective = null;
    private byte[] commandData = null;

    public ProtocolMessage(OperatingDirective operatingDirective, byte[] cmdData) {
        setOperatingDirective(operatingDirective);
        setCommandData(cmdData);
    }

    public void setOperatingDirective(OperatingDirective operatingDirective) {
        this.operatingDirective = operatingDirective;
    }

    public void setCommandData(byte[] commandData) {
        this.commandData = commandData;
    }

    public byte[] getCommandData() {
        return commandData;
    }

    public OperatingDirective getOperatingDirective() {
        return this.operatingDirective;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, or null when no array is set.
        return "ProtocolMessage [operatingDirective=" + operatingDirective + ", commandData=" + Arrays.toString(commandData) + "]";
    }

}
