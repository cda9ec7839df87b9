/*
 * Delivers the start-measuring outcome on the given looper. A message with arg1 1 and a Boolean
 * obj is passed once to the worker's startMeasuringListener. The listener is then cleared and
 * measuringRequested reset, so later such messages find no listener and are ignored.
 */
package com.calrovia.ble.connection2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MeasureStartHandler extends  Handler {
  
  final DataSyncWorker connection;
    
    public MeasureStartHandler(DataSyncWorker connection,Looper looper){
        super(looper);
        this.connection=connection;
    }
   
    @Override 
    public void handleMessage(Message msg){
       
        if(msg!=null &&  msg.obj!=null && 1==msg.arg1){
            
            boolean result=(Boolean) msg.obj;
            
            if(connection.startMeasuringListener!=null){
                
                connection.measuringRequested=false;
                
                connection.startMeasuringListener.onStartMeasuringResults(connection.macAddress, result);
                connection.startMeasuringListener=null;
                
            }
            
        }
    }
    
}
