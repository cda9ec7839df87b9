package com.calrovia.ble.connection;

/**
 * 连接状态稳定回调接口：存在蓝牙稳定情况和不稳定情况的回调.
 */
public interface StabilityCallback {

    /**
     * 连接稳定的情况.
     */
    public void onStabilityConfirmed();

    /**
     * 连接不稳定外部回调.
     */
    public void onStabilityLost();
}
