/*
 * Resends the frame queued by BTLinkerUtils.BLEWriteThreadStart, running on handlerUpdate. Each
 * pass stops if the command is finished, gives up with an "unbinded" broadcast once m_iRunTimes
 * exceeds 10, or writes m_BLEValue when the link is up and reposts itself 2 seconds later. Both
 * stop paths set m_bThreadUpdateStop, so AntiLostThread resumes.
 */
package com.veltedor.lib.bluetooth;

import android.content.Intent;
import android.util.Log;

class UpdateRunnable implements Runnable {

    @Override
    public void run() {
        if (BTLinkerUtils.isUpdateFinished()) {
            BTLinkerUtils.handlerUpdate.removeCallbacks(BTLinkerUtils.updateRunable);
            BTLinkerUtils.m_bThreadUpdateStop = true;
            Log.e(BTLinkerUtils.Tag, "Runable Finished");
        } else if (BTLinkerUtils.m_iRunTimes > 10) {
            Intent intent = new Intent(BTLinkerUtils.BTLINKER_UTILS_RECEIVER);
            intent.putExtra("Action", "unbinded");
            if (BTLinkerUtils.m_context != null)
                BTLinkerUtils.m_context.sendBroadcast(intent);
            BTLinkerUtils.handlerUpdate.removeCallbacks(BTLinkerUtils.updateRunable);
            BTLinkerUtils.m_bThreadUpdateStop = true;
        } else {
            if (BTLinkerUtils.m_btsBluetoothLeService == null
                    || !BTLinkerUtils.m_bConnected
                    || !BTLinkerUtils.m_btsBluetoothLeService.isConnected())
                Log.e(BTLinkerUtils.Tag, "Disconnected");
            else
                BTLinkerUtils.m_btsBluetoothLeService.WriteToDevice(BTLinkerUtils.m_BLEValue);
            // The count rises even while disconnected, so at most 11 attempts, about 22 seconds,
            // bound the retry window whatever the link state.
            BTLinkerUtils.m_iRunTimes++;
            BTLinkerUtils.handlerUpdate.postDelayed(BTLinkerUtils.updateRunable, 2000);
        }
    }
}
