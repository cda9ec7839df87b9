/*
 * Holds a firmware file in memory and cuts it into fixed-size packets for a chunked transfer.
 * createPackets fills a PacketQueue from one chunk of data, and the queue's consumedBytes and
 * finished flag tell the caller where the next call should start.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.command.BleUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FirmwareData {
	private File         file;
	private int          size;
	private int          chunkSize;
	private byte[]       data;

	public FirmwareData(File file, int imageSize, int chunkSize) {
		this.file = file;
		this.size = imageSize;
		this.chunkSize = chunkSize;
		this.data = readFile(file);
	}

	/**
	 * The buffer is sized from available(). If opening or reading throws, the result is null or
	 * partly filled, and the other methods must cope with that.
	 */
	private byte[] readFile(File file) {
		byte[] bytes = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			bytes = new  byte[fileInputStream.available()];
			int readBytesCount = 0 ;
			while ((readBytesCount = fileInputStream.read(bytes))>0) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fileInputStream!=null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public float calculateRatio(int currentOffset, int maxSize, int totalSize) {
		// Returns the share of totalSize still left before maxSize, e.g. (400 - 100) / 1000 = 0.3.
		return (float) (maxSize - currentOffset)/(float) totalSize;
	}
	
	/**
	 * chunkIndex is the byte offset where the chunk starts and maxSize its length. An offset of
	 * -1, a zero maxSize or an offset already past the chunk gives an empty queue already marked
	 * finished.
	 */
	public PacketQueue createPackets(int chunkIndex, int offsetInChunk, int maxSize, int maxPacketCount) {
		boolean isPacketQueueFinished = false;
		int consumedBytes = 0;
		if (offsetInChunk - chunkIndex < maxSize
			&& offsetInChunk != -1 && maxSize != 0) {
		
			
			ArrayList data_bytes = new ArrayList<byte[]>();
			
			for (int i = 0; i < maxPacketCount; i++) {
				// No packets are made when data failed to load or the image size is not below the
				// data length.
				if(data==null||size>=data.length){
					break;
				}
				// Every packet array is chunkSize long, so a short last packet carries trailing
				// zero bytes.
				byte[] partialData = new byte[this.chunkSize];
				// Copies the lesser of a full packet and what is left of the chunk. With
				// chunkIndex 0, maxSize 50, chunkSize 20: packets of 20, 20 and then 10, which
				// ends the queue at 50 bytes consumed.
				int partialDataLength = Math.min(partialData.length, maxSize + chunkIndex - offsetInChunk - consumedBytes);
				System.arraycopy(this.data, offsetInChunk + consumedBytes,
				    partialData, 0, partialDataLength);

				consumedBytes += partialDataLength;
				data_bytes.add(partialData);
				
				// Stop when the last packet is partial
				// or the end of the chunk has been reached.
				if (partialDataLength < partialData.length
						|| ((offsetInChunk + consumedBytes) == (chunkIndex + maxSize))) {
					isPacketQueueFinished = true;
					break;
				}
			}
			// If maxPacketCount ran out first, the queue is left unfinished, and the next call
			// should start at offsetInChunk plus consumedBytes.
			PacketQueue packetQueue = new PacketQueue(this, data_bytes, consumedBytes);
			packetQueue.setFinished(isPacketQueueFinished);
			return packetQueue;
		} else {
			PacketQueue packetQueue = new PacketQueue(this, true);
			return packetQueue;
		}
	}

	public byte[] getPrefix(){
		// The first size bytes are copied only when the data is longer than size; otherwise an
		// all-zero array of that length is returned.
		byte[] imageSizeBytes = new byte[this.size];
		if(data!=null&&size<data.length){
			System.arraycopy(this.data, 0, imageSizeBytes, 0, imageSizeBytes
					.length);
		}
		return imageSizeBytes;
	}
	public byte[] getChunk(int start,int size) {
		byte[] chunk = new byte[size];
		System.arraycopy(data, start, chunk, 0, size);
		// Returns what BleUtils.crc32ToBytes gives for the slice, not the slice itself.
		return BleUtils.crc32ToBytes(chunk);
	}
}
