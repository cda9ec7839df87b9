/*
 * Owns a dedicated HandlerThread on which FileProcessorHandler parses the upgrade file. The thread
 * starts in the constructor. startProcessing records the file and posts the parse message, and the
 * result reaches the FileParseCallback on that thread. stop quits the looper after pending
 * messages.
 */
package com.calrovia.ble.upgrade;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.log.BleLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpgradeFileProcessor {
	private HandlerThread thread;
	FileParseCallback listener;
	File file;
	List frames;
	int frameCount;
	private String address;
	private Handler handler;

	public UpgradeFileProcessor(FileParseCallback callback) {
		this.listener = callback;
		this.frames = new ArrayList();
		this.thread = new HandlerThread("UpgradeFileProcessor");
		this.thread.start();
		this.handler = new FileProcessorHandler(this,this.thread.getLooper());
	}

	@SuppressLint("NewApi") 
	public void stop(){
		if(thread!=null){
			BleLog.log(this,"clear up handler thread caching on file processer handler,now....",3);
			thread.quitSafely();
		}
	}
	public void startProcessing(File upgradeFile,String
			address){
		this.address = address;
		// The file must be set before the message is sent, because the handler thread reads it
		// when the message is handled.
		this.file = upgradeFile;
		Message message = handler.obtainMessage();
		message.arg1 = 1;
		handler.sendMessage(message);
	}

}
