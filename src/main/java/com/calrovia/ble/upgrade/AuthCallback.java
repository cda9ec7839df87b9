/*
 * Handles login and data packets from the device during a firmware upgrade, and moves the
 * MomboPlusDfuManager flow through its authentication steps. onLoginRequest stores the login
 * package and deviceKey. It answers an unverified package with a reply, and it sets indicateReady
 * on a verified one. onDataPackage then moves past the auth-response step and dispatches the
 * upgrade-mode step. Both methods read and write the manager's fields directly.
 */
package com.calrovia.ble.upgrade;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.protocol.DeviceDataPackage;
import com.calrovia.ble.protocol.OperatingDirective;

/**
 * Keeps only a reference to the manager and changes the manager's flow fields; it holds no state
 * of its own.
 */
class AuthCallback extends PacketDataListener {
    final MomboPlusDfuManager authController;

    AuthCallback(MomboPlusDfuManager manager) {
        this.authController = manager;
    }

    @Override
    public void onLoginRequest(String address, DeviceDataPackage deviceDataPackage) {
        // A null package cancels the upgrade before any manager field is touched.
        if (deviceDataPackage == null) {
            BleLog.log(this, "Error,failed to parse login request package.....", 2);
            ActionReporter.getInstance().report(this.authController.deviceMac, BleActionEventType.Upgrade_Message, true, "Error,failed to parse login request package.....", null);
            this.authController.cancelUpgrade();
            return;
        }
        this.authController.loginInfo = deviceDataPackage;
        // deviceKey comes from the package's command version. It must be set before the
        // verification check, because the reply built below uses it.
        this.authController.deviceKey = this.authController.loginInfo.getCommandVersion();
        // An unverified package gets a reply built from "00" with its packet serial echoed back.
        // The method returns without setting indicateReady.
        if (!deviceDataPackage.isVerified()) {
            BleLog.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
            byte[] authRespPacket = PedometerCommands.buildAuthRequest("00", this.authController.deviceKey);
            String packetSerial = deviceDataPackage.getPacketSerialNumber();
            byte[] cmdData = this.authController.gattCallbackHolder.buildAuthResponse(packetSerial, authRespPacket, this.authController.deviceKey);
            this.authController.writeCommand(cmdData, BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return;
        }
        BleLog.log(this, "receive login request package on device upgrade process.....", 2);
        ActionReporter.getInstance().report(this.authController.deviceMac, BleActionEventType.Upgrade_Message, true, "receive login request package on device upgrade process.....", null);
        this.authController.indicateReady = true;
        // Both conditions must hold: notifyDone is set and the flow is still waiting at the
        // indicate step. Otherwise only indicateReady is recorded and the flow stays where it is.
        if (this.authController.notifyDone && this.authController.currentFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
            this.authController.currentFlow = this.authController.nextFlow();
            // The step after the indicate step has to be the auth-response write. Any other step
            // cancels the upgrade instead of being dispatched.
            if (this.authController.currentFlow != OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                this.authController.cancelUpgrade();
            } else {
                this.authController.dispatchFlow(this.authController.currentFlow);
            }
        }
    }

    @Override
    public void onDataPackage(String address, DeviceDataPackage deviceDataPackage) {
        if (deviceDataPackage == null) {
            return;
        }
        // For APOLLO_UPGRADE a data package only produces a warning; deviceKey, connect state and
        // flow stay unchanged.
        if (this.authController.protocolType == ProtocolType.APOLLO_UPGRADE) {
            String warningMessage = "warning,repeat receive measure data from device....." + deviceDataPackage.toString();
            ActionReporter.getInstance().report(this.authController.deviceMac, BleActionEventType.Upgrade_Message, true, warningMessage, null);
            BleLog.log(this, warningMessage, 2);
            return;
        }
        BleLog.log(this, "receive data package=" + deviceDataPackage.toString(), 3);
        // deviceKey is refreshed from every accepted data package before the flow checks below.
        this.authController.deviceKey = deviceDataPackage.getCommandVersion();
        this.authController.setConnectStateOnly(DeviceConnectState.CONNECTED_SUCCESS);
        // Advancing here and checking again below lets one data package move from the
        // auth-response step to the upgrade-mode step and dispatch it in the same call, when
        // nextFlow returns that step.
        if (this.authController.currentFlow == OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
            this.authController.currentFlow = this.authController.nextFlow();
        }
        if (this.authController.currentFlow == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE && this.authController.upgradeOperation != null) {
            // Without waitingNotify the step is not dispatched. Only a line on standard error
            // records it, and the flow stays at the upgrade-mode step.
            if (this.authController.waitingNotify) {
                this.authController.dispatchFlow(this.authController.currentFlow);
            } else {
                System.err.println("isSuccessForAutha,false");
            }
        }
    }
}
