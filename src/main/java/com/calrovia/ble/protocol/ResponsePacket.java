/*
 * Describes one write to send to the device: the service and characteristic UUIDs to target, a
 * write mode, a response type, a PacketProfile command code and the payload string. Only the
 * payload, its length and the characteristic are read and written under the instance lock. The
 * other fields are set and read without it.
 */
package com.calrovia.ble.protocol;

import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.UUID;

/**
 * <ul>
 * 回复数据
 * </ul>
 */
public class ResponsePacket {

    private UUID serviceUUID;
    private UUID writeCharacter;
    private ResponseType responseType;
    private int writeMode;
    // 数据长度
    private int length;

    private PacketProfile cmdCode;

    private String responseData;

    public void setWriteMode(int temWriteMode) {
        writeMode = temWriteMode;
    }

    public void setCmdCode(PacketProfile cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setResponseData(String responseData) {
        synchronized (this) {
            this.responseData = responseData;
            // length follows the string's char count, so "0A1F" gives 4; a null payload leaves
            // length at its previous value, which is 0 if it was never set.
            if (responseData != null) {
                length = responseData.length();
            }
        }

    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setWriteCharacter(UUID writeCharacter) {
        synchronized (this) {
            this.writeCharacter = writeCharacter;
        }
    }


    public int getWriteMode() {
        return writeMode;
    }

    public PacketProfile getCmdCode() {
        return cmdCode;
    }

    public UUID getWriteCharacter() {
        synchronized (this) {
            return writeCharacter;
        }
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getResponseData() {
        synchronized (this) {
            return responseData;
        }

    }

    /**
     * Read under the same lock as setResponseData, so the value matches the payload stored by the
     * same call.
     */
    public int getLength() {
        synchronized (this) {
            return length;
        }

    }

    @Override
    public String toString() {
        return "ResponsePacket [serviceUUID=" + serviceUUID + ", writeCharacter=" + writeCharacter + ", responseData="
                + responseData + ", length=" + length + ", cmdCode=" + cmdCode + ", responseType=" + responseType
                + ", writeMode=" + writeMode + "]";
    }

}
