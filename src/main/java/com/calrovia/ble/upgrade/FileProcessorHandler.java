/*
 * Runs on the upgrade processor's background looper and turns the firmware file into transfer
 * frames when it gets a message whose arg1 is 1. It reads the whole file, appends four bytes of a
 * digest from BleUtils.calcCrc16, and splits the result into 20-byte frames stored on the owning
 * UpgradeFileProcessor. The listener then gets either the frames or, on an IOException, null
 * packets.
 */
package com.calrovia.ble.upgrade;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.command.BleUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

@SuppressLint("NewApi") 

class FileProcessorHandler extends Handler{
	final UpgradeFileProcessor processor;
	public FileProcessorHandler(UpgradeFileProcessor processor,Looper looper){
		super(looper);
		this.processor = processor;
	}
	@Override
	public void handleMessage(Message msg) {
		// Messages are told apart by arg1, not by what; any value other than 1 is ignored.
		switch (msg.arg1) {
		case 1:
			BufferedInput bufferedInput          = null;
			byte[]        input                  = new byte[1024];
			int           size                   = 0;
			byte[]        rawFirmwareImageDigest = null;

			try {
				bufferedInput = new BufferedInput(new FileInputStream(this.processor.file), 4096);
				// The buffer for the whole image is sized from available(), so the read loop below
				// fills it from offset zero in 1024-byte steps.
				int  fileSize            = bufferedInput.available();
				size = fileSize;

				byte[] firmwareBytes     = new byte[fileSize];
				int writeOffset       = 0;
				int readBytesCount;

				while ((readBytesCount = bufferedInput.read(input))>0) {
				    System.arraycopy(input, 0, firmwareBytes, writeOffset, readBytesCount);
				    writeOffset += readBytesCount;
				}

				rawFirmwareImageDigest = BleUtils.calcCrc16(firmwareBytes);
				
				// Append firmware image digest
				size = fileSize + 4;
				// The image is the file bytes followed by four digest bytes, e.g. a 41-byte file
				// gives a 45-byte image.
				byte[] firmwareImageBytes = new byte[size];
				System.arraycopy(firmwareBytes, 0, firmwareImageBytes, 0, size - 4);
				System.arraycopy(rawFirmwareImageDigest, 0, firmwareImageBytes, size - 4, 4);
				
				int i = 0;
				
				// Split the image into 20-byte frames
				while(i < size - 20) {
					// For size 45: frames start at 0 and 20, the loop stops at 40, and the last
					// frame holds bytes 40 to 44, giving 3 frames. For size 40 the last frame is a
					// full 20 bytes, so it is never empty.
					processor.frames.add(Arrays.copyOfRange(firmwareImageBytes, i, i + 20));
					i += 20;
				}
				processor.frames.add(Arrays.copyOfRange(firmwareImageBytes, i, size));
				processor.frameCount = processor.frames.size();
				
				
				
			} catch (IOException e) {
				e.printStackTrace();
				if (processor.listener != null) {
					System.err.println("文件解压出错.........");
					// The reported size may be 0, the file size or the padded size, depending on
					// where the read failed. The return skips the success callback, while finally
					// still closes the stream.
					processor.listener.onFileParsed(size, null, 0, null);
				}
				return;
			}finally{
				if(bufferedInput!=null){
					try {
						bufferedInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (processor.listener != null) {
				System.err.println("文件读取成功.........");
				processor.listener.onFileParsed(size, processor.frames, processor.frameCount, rawFirmwareImageDigest);
			}
			break;

		default:
			break;
		}
	}

}
