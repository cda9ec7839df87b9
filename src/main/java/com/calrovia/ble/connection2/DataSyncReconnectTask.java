/*
 * Runs one reconnect attempt for a DataSyncWorker. With Bluetooth on, it counts the attempt and
 * rebuilds the full step queue for a sync job. The queue comes from the device's protocol type and
 * the alarm, user, weight-user and vibration settings held by PushManager, and the worker is asked
 * to connect with it. With Bluetooth off, it only logs a failed attempt and schedules nothing, so
 * reconnecting stops until the task is posted again.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.push.PushManager;

import java.util.Map;
import java.util.Queue;

class DataSyncReconnectTask implements Runnable {
  
    final DataSyncWorker connection;

    DataSyncReconnectTask(DataSyncWorker connection){
        this.connection=connection;
    }
    
    @Override
    public void run() {
       
        if(!BleAdapter.getInstance().isEnabled()){
            
            String message="failed to reconnect device,bluetooth status error..";
            
            connection.print(connection.createMessageLogInfo(connection.macAddress, message, BleActionEventType.Reconnect_Message, null, false));
            
        }else{
            
            connection.workType=DeviceWorkType.FREE;
            
            // Incremented on each run with Bluetooth on; the third such run logs count=3.
            connection.retryCount =connection.retryCount+1;
            
            String message="reconnect device with count="+connection.retryCount;
            
            connection.print(  connection.createMessageLogInfo(connection.macAddress, message, BleActionEventType.Reconnect_Message, null, true));

            // The protocol type that BleGattCallback stores on deviceInfo at discovery chooses
            // which queue the factory builds.
            String protocolType=connection.deviceInfo.getProtocolType().toString();
            PedometerAlarmClock alarmData =PushManager.getInstance().getPedometerAlarmClock(connection.deviceInfo, DeviceWorkType.SYNC_DATA);
            PedometerUserInfo userInfo =PushManager.getInstance().getPedometerUserInfo(connection.deviceInfo, DeviceWorkType.SYNC_DATA);
            WeightUserInfo  weightUserInfo =PushManager.getInstance().getWeightUserInfo(connection.deviceInfo, DeviceWorkType.SYNC_DATA);
            VibrationVoice vibrationvoice =PushManager.getInstance().getVibrationVoice(connection.deviceInfo, DeviceWorkType.SYNC_DATA);
            
            Map userInfoMap =PushManager.getInstance().getUserInfoMap(userInfo);
            
            // The queue is built fresh on every attempt, so PushManager settings changed since the
            // last try are picked up; DATA_RECEIVE is passed as the manager status.
            Queue processQueue= PacketQueueFactory.create(protocolType, connection.deviceInfo,alarmData,userInfo,weightUserInfo,vibrationvoice,userInfoMap,ManagerStatus.DATA_RECEIVE);
            
            connection.connect(connection.macAddress,processQueue,DeviceWorkType.SYNC_DATA);
           
        }
        
    }

}
