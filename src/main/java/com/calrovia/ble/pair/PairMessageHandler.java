/*
 * Handles pairing events on the given Looper and passes them to the PairCallback registered on
 * CentreDevice for the device's MAC address. arg1 selects the event, using the same codes
 * PairResultsCallback sets: 9 carries a HandlerMessage holding a user list, 8 carries the
 * LsDeviceInfo with the result code in arg2, and 12 carries a WriteSuccessMessage. Messages with
 * no obj are logged as warnings and dropped, and other arg1 values are ignored.
 */
package com.calrovia.ble.pair;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.List;

class PairMessageHandler extends Handler {

    final CentreDevice owner;

    public PairMessageHandler(CentreDevice object, Looper looper) {
        super(looper);
        owner = object;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg == null || msg.obj == null) {
            String message = "faield to callback pairing message,obj is null...; msg=" + msg;
            owner.print(owner.createMessageLogInfo(null, message, BleActionEventType.Warning_Message, null, false));
            return;
        }

        // Code 9 wraps the MAC address and the list in a HandlerMessage, because the list alone
        // would not say which device's callback to use.
        if (msg.arg1 == 9) {
            // user info
            HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
            List users = (List) handlerMsg.getData();
            String macAddress = handlerMsg.getMacAddress();
            PairCallback pairCallback = owner.getPairCallback(macAddress);
            if (pairCallback != null) {
                pairCallback.onDiscoverUserInfo(macAddress, users);
            } else {
                owner.print(owner.createLogInfo("failed to return user list,is null...", 1));
            }
        } else if (msg.arg1 == 8) {

            LsDeviceInfo deviceInfo = (LsDeviceInfo) msg.obj;
            // arg2 is 0 when pairing succeeded and -1 for any other status, as mapped in
            // PairResultsCallback.onPairingResult.
            int paired_result = msg.arg2;
            PairCallback pairCallback = owner.getPairCallback(deviceInfo.getMacAddress());
            if (pairCallback != null) {
                pairCallback.onPairResults(deviceInfo, paired_result);
                // After delivering the result, the callback is removed and the device's worker
                // thread is stopped and removed, so a second result for the same MAC finds no
                // callback. When no callback was found, the worker is left in place.
                owner.removePairCallback(deviceInfo.getMacAddress());
                DevicePairWorker pairWorker = owner.getPairWorker(deviceInfo.getMacAddress());
                if (pairWorker != null) {
                    pairWorker.quitWorkerThread();
                    owner.pairWorkers.remove(deviceInfo.getMacAddress());
                }
            } else {
                owner.print(owner.createLogInfo("failed to return paired results,is null...", 1));
            }

            // The manager goes back to FREE only once no pair workers remain, and this check runs
            // even when no callback was found.
            if (owner.pairWorkers == null || owner.pairWorkers.size() == 0) {
                owner.updateStatus(ManagerStatus.FREE, "on paired results");
            }

        } else if (msg.arg1 == 12) {
            WriteSuccessMessage handlerMsg = (WriteSuccessMessage) msg.obj;
            owner.onUserInfoWritten(handlerMsg.getMacAddress(), handlerMsg);
        }

    }
}
