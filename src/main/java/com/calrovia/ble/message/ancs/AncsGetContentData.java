/*
 * Parses a device request carrying a message id and byte limits for the title (type 0x02) and
 * content (type 0x03), then answers it with a message encoded as 0xC1 0x04 packets. Title and
 * content are cut to those limits and laid into 226-byte chunks as code/length/data fields. Each
 * chunk is wrapped with the message id, packet count, packet index and checksum, and encode splits
 * each packet into 20-byte frames through AncsUtils.chunkPayload. The limits come only from the
 * constructor's header parse, so encode depends on that request.
 */
package com.calrovia.ble.message.ancs;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.command.CommandUtils;

import java.util.ArrayList;
import java.util.List;

public class AncsGetContentData {

	/**
	 * -1 means the request did not name this field, so the field is left out of the packets
	 * entirely.
	 */
	private int titleLength = -1;
	private int contentLength = -1;
	private int messageId;

	public AncsGetContentData(byte[] value) {
		parseHeader(value);
	}

	/**
	 * Fills chunks with the given data (fillData).
	 * 
	 * @param fillCode The chunk code to use.
	 * @param fillData The data to fill with (will be chunked)
	 * @param chunkSize The size of the chunk.
	 * @param chunkData The chunk data existing (model is filled).
	 * @param currentOffset The current offset index.
	 * @return The offset after it's done filling.
	 */
	private int fillChunks(byte fillCode, byte[] fillData, int chunkSize, List<byte[]> chunkData, int currentOffset) {
		// Returns the used offset in the last chunk; 0 means the last chunk was left full or no
		// data was added.
		int newOffset = currentOffset;
		
		if(fillData != null) {
			byte[] size = CommandUtils.shortToBytes((short) fillData.length);
			int fillIndex = 0;
			while(fillIndex < fillData.length) {
				byte[] chunk;
				// Writing continues in the last chunk only when it is partly used and still has
				// room for the 3-byte code and length header; otherwise a new zeroed chunk is
				// started.
				if (newOffset != 0 && chunkSize - newOffset >= 3) {
					chunk = chunkData.get(chunkData.size() - 1);
				} else {
					chunk = new byte[chunkSize];
					chunkData.add(chunk);
					newOffset = 0;
				}

				// Each segment repeats the code and the full field length. For a 300-byte title,
				// the first chunk gets the header plus 223 bytes; the second gets the header again
				// plus the remaining 77 bytes, and 80 is returned.
				chunk[newOffset++] = fillCode;
				
				System.arraycopy(size, 0, chunk, newOffset, size.length);
				newOffset += size.length;
				
				int fillOffset = Math.min(chunkSize - newOffset, fillData.length - fillIndex);
				System.arraycopy(fillData, fillIndex, chunk, newOffset, fillOffset);
				newOffset += fillOffset;
				fillIndex += fillOffset;
				if(fillIndex < fillData.length) {
					newOffset = 0;
				}
			 }
		 }
		return newOffset;
	}

	private void parseHeader(byte[] value) {
		// A request under 8 bytes leaves the id at 0 and both lengths at -1; bytes 4–7 hold the
		// message id.
		if (value == null || value.length < 8) {
			return;
		}
		byte[] messageIdB = new byte[4];
		System.arraycopy(value, 4, messageIdB, 0, messageIdB.length);
		this.messageId = CommandUtils.bytesToInt(messageIdB);
		// Attributes start at byte 8, and the last 2 bytes are kept out of the attribute area.
		int fillLength = value.length - 8 - 2;
		if (fillLength > 0) {
			byte[] filledArray = new byte[fillLength];
			System.arraycopy(value, 8, filledArray, 0, filledArray.length);
			int filledOffset = 0;
			// Each attribute is a type byte plus a 2-byte length. An unknown type ends parsing by
			// jumping the offset to the end.
			while (filledOffset + 3 <= filledArray.length) {
				byte type = filledArray[filledOffset];
				int length = 0;

				byte[] lenBytes = new byte[2];
				filledOffset = filledOffset + 1;
				System.arraycopy(filledArray, filledOffset, lenBytes, 0, lenBytes.length);
				
				length = CommandUtils.shortBytesToInt(lenBytes);
				filledOffset = filledOffset + lenBytes.length;
				switch (type) {
				case 0x02:
					this.titleLength = length;
					break;
				case 0x03:
					this.contentLength = length;
					break;
				default:
					filledOffset = filledArray.length;
				}
			}
		}
	}
	
	private List<byte[]> buildPackets(AncsObject messageObj){
		 String content = messageObj.getContent();
		 String title = messageObj.getTitle();
		 // For WeChat, the leading "[n条]" count and the sender prefix are removed before
		 // truncation, so the limit applies to the message text itself.
		 if(messageObj.getAppId() == MessageType.WECHAT){
			 content = AncsUtils.stripMessageCount(content);
			 content = AncsUtils.stripSenderPrefix(content, title);
		 }
		 byte[] titleBytes = (titleLength != -1)?(AncsUtils.truncateToBytes(title, titleLength)).getBytes():null;
		 byte[] contentBytes = (contentLength != -1)?(AncsUtils.truncateToBytes(content, contentLength)).getBytes():null;
		 List<byte[]> chunkData = new ArrayList<byte[]>();
		//build the packet data
		 int chunkOffset = fillChunks((byte) 0x02, titleBytes, 226, chunkData, 0);
		 chunkOffset = fillChunks((byte) 0x03, contentBytes, 226, chunkData, chunkOffset);
		 
		// trim the last chunk to its used length
		if (chunkOffset != 0) {
			 byte[] prev = new byte[chunkOffset];
			 System.arraycopy(chunkData.get(chunkData.size() - 1), 0, prev, 0, chunkOffset);
			 chunkData.set(chunkData.size() - 1, prev);
			 byte[] currentLast = chunkData.get(chunkData.size() - 1);
		}
		// packet: 0xC1, 0x04, message id, total packets, packet index, chunk data, checksum
			List<byte[]> packets = new ArrayList<byte[]>();
			byte[] messsageIdPayload = CommandUtils.intToBytes(messageObj.getId());
			// The packet count and the per-packet index are single bytes, so both wrap past 255.
			byte totalPackage = (byte)(chunkData.size()& 0xff);
			for (int i = 0; i < chunkData.size(); i++) {
				byte[] payload = chunkData.get(i);
				byte packageIndex = (byte)((payload.length + 8 + 2) & 0xff);
				// Layout: 8 header bytes, then the chunk, then 2 checksum bytes; an 80-byte chunk
				// gives a 90-byte packet.
				byte[] packet = new byte[8 + payload.length + 2];
				int ip = 0;
				packet[ip] = (byte) 0xC1;
				ip++;
				packet[ip] = 0x04;
				ip +=  1;
				System.arraycopy(messsageIdPayload, 0, packet, ip,
						messsageIdPayload.length);
				ip += messsageIdPayload.length;
				packet[ip] = totalPackage;
				ip +=  1;
				packet[ip] = (byte) ((i + 1)&0xff);
				ip +=  1;
				System.arraycopy(payload, 0, packet, ip, payload.length);
				ip += payload.length;
				// The sum starts at index 2 and is taken while the trailing two bytes are still
				// zero, so it covers the id, count, index and data.
				int checksum = AncsUtils.checksum(packet);
				byte[] checksumPayload = CommandUtils.shortToBytes((short) checksum);
				System.arraycopy(checksumPayload, 0, packet, ip, checksumPayload.length);
				ip += checksumPayload.length;
				packets.add(packet);
			}
		return packets;
	}
	
	public int getMessageId() {
		return messageId;
	}

	/**
	 * Returns one array per packet, each already split into 20-byte frames by chunkPayload.
	 */
	public byte[][] encode(AncsObject messageObj) {
		byte[][] byteData;
		List<byte[]> chunkData = buildPackets(messageObj);
		byteData = new byte[chunkData.size()][];
		for (int i = 0; i < chunkData.size(); i++) {
			System.err.println("byte2hex:" + CommandUtils.byte2hex(chunkData.get(i)));
			byteData[i] = AncsUtils.chunkPayload(chunkData.get(i));
		}
		return byteData;
	}

	@Override
	public String toString() {
		return "AncsGetContentData [messageId=" + messageId + ", titleLenght=" + titleLength + ", contentLenght="
				+ contentLength + "]";
	}

}
