/*
 * Receives the result of parsing the upgrade file and stores the frames, image size and frame
 * count on the pedometer upgrade handler.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.protocol.OperatingDirective;

import java.util.List;

class HexFileParseListener implements FileParseCallback {
	final PedometerUpgradeHandler handler;
	HexFileParseListener(PedometerUpgradeHandler handler){
		this.handler = handler;
	}
	@Override
	public void onFileParsed(int fileSize, List packets, int frameCount,
			byte[] checkSum) {
		 // A null or empty frame list means parsing failed, and the upgrade is marked failed with
		 // code 2.
		 if((packets==null)||(packets.size())==0){
			 BleLog.log(this,"Error,failed to parse the hex file...",3);
			 handler.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 2);
		 }else{
			 BleLog.log(this,"Upgrade Process >> Success to parse the hex file,size="+fileSize+"; packetCount="+frameCount,3);
			 handler.hexFrames = packets;
			 handler.imageSize = fileSize;
			 handler.frameTotal = frameCount;
			 // The flow is resumed here only if the handler is already waiting at the
			 // write-image-size step. Otherwise the stored frames wait for that step.
			 if(handler.operatingDirective==OperatingDirective.OPERATING_WRITE_IMAGE_SIZE_COMMAND){
				 handler.dispatchFlow(handler.operatingDirective);
			 }
			 
		 }
	}
	
}
