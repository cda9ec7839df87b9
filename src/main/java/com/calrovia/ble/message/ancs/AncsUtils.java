/*
 * Static helpers for the ANCS message format. They build a single summary payload for a
 * notification and split payloads into 20-byte frames. They also validate device packets and read
 * ids from them, trim WeChat-style content (a "[n条]" count and a "sender:" prefix), truncate
 * strings to a byte limit, and read the unread SMS count from the content provider.
 * AncsGetContentData uses checksum, chunkPayload and the trimming helpers for its multi-packet
 * replies.
 */
package com.calrovia.ble.message.ancs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.command.CommandUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AncsUtils {

	public static byte[] encodePayload(AncsObject messageObj) {
		return chunkPayload(buildMessagePayload(messageObj));
	}

	/**
	 * The message id sits at bytes 4–7, so callers must pass at least 8 bytes.
	 */
	public static int readMessageId(byte[] data) {
		byte[] newArray = new byte[4];
		System.arraycopy(data, 4, newArray, 0, newArray.length);
		int index = CommandUtils.bytesToInt(newArray);
		return index;
	}

	public static boolean isValidPacket(byte[] data) {
		if (data == null || data.length <= 8) {
			return false;
		}
		// A packet is accepted only if it is longer than 8 bytes, its byte 8 is 0x01 or 0x04, and
		// its checksum matches.
		boolean isvalid = data[8] == 0x01 || data[8] == 0x04;
		return isvalid && verifyChecksum(data);
	}

	/**
	 * 验证 data 的校验值.
	 * 
	 * @param data
	 *            要校验的数据
	 * @return 验证结果
	 */
	private static boolean verifyChecksum(byte[] data) {
		boolean isSuccess = false;
		// Byte 1 gives the offset of a big-endian 2-byte checksum covering bytes 2 up to that
		// offset. For data[1]=10, bytes 2–9 are summed and compared with data[10..11], and at
		// least 12 bytes are required.
		int length = data[1] & 0xff;
		if (length + 1 >= data.length) {
			return false;
		}
		int checksum = 0;
		for (int i = 2; i < length; i++) {
			checksum += data[i] & 0xff;
		}
		int calculatedChecksum = ((data[length] & 0xff) << 8) + (data[length + 1] & 0xff);

		if (calculatedChecksum == checksum) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Sums unsigned bytes from index 2 to the end; callers narrow the result to a short.
	 */
	public static int checksum(byte[] payload) {
		int result = 0;
		

		for (int i = 2; i < payload.length; i++) {
			result += payload[i] & 0xff;
		}
		return result;
	}


	static int maxContentBytes = 32;
	//MessageType.SMS(0x0) MessageType.WECHAT(0x1)
	static byte[] buildMessagePayload(AncsObject messageObj) {
		byte[] payload;

		byte[] appId;
		// SMS and unknown apps send the title. WeChat sends the sender parsed from the content,
		// falling back to the title when no colon is found.
		String content = messageObj.getTitle();
		switch (messageObj.getAppId()) {
		case WECHAT:
			appId = CommandUtils.shortToBytes((short) 1);
			content = extractSender(messageObj.getContent(), messageObj.getTitle());
			break;
		case SMS:
			appId = CommandUtils.shortToBytes((short) 0);
			break;
		case UNKNOWN:
		default:
			appId = new byte[2];
			break;
		}
		
		int commandFlag;
		switch (messageObj.getType()) {
		case Message:
			commandFlag = 0x04;
			break;
		default:
			commandFlag = 0x00;
			break;
		}
		
		// The unread count goes into the single byte named msgId, so it wraps past 255.
		byte msgId = (byte) (messageObj.getUnreadCount() & 0xff);
		byte[] sequence = CommandUtils.intToBytes(messageObj.getId());
		byte[] contentPayload = truncateToBytes(content,maxContentBytes).getBytes();
		byte[] contentPayloadLength = CommandUtils.shortToBytes((short) contentPayload.length);
		// 13 bytes beyond the content hold flag, zero byte, app id, unread byte, sequence id,
		// content length and the trailing checksum.
		payload = new byte[contentPayload.length + 13];
		int i = 0;
		payload[i] = (byte) commandFlag;
		i += 1;
		payload[i] = 0;
		i += 1;
		System.arraycopy(appId, 0, payload, i, appId.length);
		i += appId.length;
		payload[i] = msgId;
		i += 1;
		System.arraycopy(sequence, 0, payload, i, sequence.length);
		i += sequence.length;
		System.arraycopy(contentPayloadLength, 0, payload, i, contentPayloadLength.length);
		i += contentPayloadLength.length;
		System.arraycopy(contentPayload, 0, payload, i, contentPayload.length);
		i += contentPayload.length;
		// Unlike checksum(), this sum starts at byte 0 and covers everything before the checksum
		// field.
		int checksum = 0;
		for (int val = 0; val < i; val++) {
			checksum += payload[val] & 0xff;
		}
		byte[] checksumPayload = CommandUtils.shortToBytes((short) checksum);
		System.arraycopy(checksumPayload, 0, payload, i, checksumPayload.length);
		return payload;
	}

	/**
	 * Each 20-byte frame starts with a 1-based counter. The first frame also carries the payload
	 * length byte, so it holds 18 payload bytes and later frames hold 19. A 40-byte payload
	 * therefore gives 18+19+3, returned as 60 zero-padded bytes.
	 */
	static byte[] chunkPayload(byte[] fullPayload) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		byte[] summaryChunk = new byte[] { (byte) (fullPayload.length & 0xff), };
		int chunkCount = 0;
		int fullPayloadIndex = 0;
		while (fullPayloadIndex < fullPayload.length) {

			byte[] chunk = new byte[20];
			int chunkOffset = 0;
			chunkCount += 1;
			chunk[chunkOffset++] = (byte) (chunkCount & 0xff);

			if (fullPayloadIndex == 0) {
				System.arraycopy(summaryChunk, 0, chunk, chunkOffset, summaryChunk.length);
				chunkOffset += summaryChunk.length;
			}

			int chunkValueLength = Math.min(fullPayload.length - fullPayloadIndex, chunk.length - chunkOffset);
			System.arraycopy(fullPayload, fullPayloadIndex, chunk, chunkOffset, chunkValueLength);

			fullPayloadIndex += chunk.length - chunkOffset;
			chunks.add(chunk);
		}

		byte[] chunkArray = new byte[chunks.size() * 20];
		for (int chunkArrayOffset = 0; chunkArrayOffset < chunks.size(); chunkArrayOffset++) {
			System.arraycopy(chunks.get(chunkArrayOffset), 0, chunkArray, chunkArrayOffset * 20, 20);
		}
		return chunkArray;
	}


	/**
	 * Removes a count only at the very start, e.g. "[3条]Tom:hi" becomes "Tom:hi"; any other text
	 * is returned unchanged.
	 */
	public static String stripMessageCount(String content) {
		String result = content;
		Pattern pattern = Pattern.compile("^\\[\\d+条\\]");
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()){
			result = content.substring(matcher.group().length());
		}
		return result;
	}

	/**
	 * A leading "sender:" is dropped, e.g. "[2条]Tom:hi" becomes "hi". If "sender:" appears
	 * nowhere, a space is prepended; if it appears later in the text, the content is kept as is.
	 */
	public static String stripSenderPrefix(String content, String title) {
		String strippedContent = stripMessageCount(content);

		String sender = extractSender(strippedContent, title);
		int prefixIndex = strippedContent.indexOf(sender + ":");
		if (prefixIndex == 0) {
			strippedContent = strippedContent.substring((sender + ":").length());
		}else if(prefixIndex == -1){
			strippedContent = " " + strippedContent;
		}
		return strippedContent;

	}

	/**
	 * The sender is the text before the first colon of the count-stripped content, otherwise the
	 * title.
	 */
	public static String extractSender(String content, String title) {
		String sender = title;
		String strippedContent = stripMessageCount(content);

		int endIndex = strippedContent.indexOf(":");
		if (endIndex != -1) {
			sender = strippedContent.substring(0, endIndex);
		}
		return sender;

	}

	/**
	 * Returns n from a leading "[n条]" and 1 otherwise; a count found later in the text is ignored.
	 */
	public static int parseMessageCount(String content) {
		int msgCount = 1;
		Pattern pattern = Pattern.compile("\\[\\d+条\\]");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String matchString = matcher.group();
			if (content.indexOf(matchString) == 0) {
				msgCount = Integer.parseInt(matchString.substring(matchString.indexOf("[") + 1, matchString.indexOf("条]")));
			}
		}
		return msgCount;
	}

	/**计算短信未读数
	 */
	public static int countUnreadSms(Context con){
		// Counts inbox messages that are unread (type 1, read 0); returns 1 when the query gives
		// no cursor.
		int unreadCount = 1;
		Uri smsUri = Uri.parse("content://sms");
		Cursor smsCursor = con.getContentResolver().query(smsUri, null, "type = 1 and read = 0", null, null);
		if (smsCursor != null) {
			unreadCount = smsCursor.getCount();
			smsCursor.close();
		}
		return unreadCount;
	}
	
	/**截取content 内容 
	 * 每条内容长度最大限制maxContent.byte
	 * @param content
	 */
	public static String truncateToBytes(String content, int maxByteSize){
		System.err.println("content:"+content+"--byteSize:"+maxByteSize);
		// The encoded bytes are cut to the limit and decoded, then trailing characters are dropped
		// until the result is a substring of the original. This removes a multi-byte character
		// split at the limit, e.g. two 3-byte UTF-8 characters cut at 4 bytes keep only the first.
		byte[] contentPayload = content.getBytes();
		byte[] newArray = new byte[Math.min(maxByteSize, contentPayload.length)];
		System.arraycopy(contentPayload, 0, newArray, 0, newArray.length);
		String str = new String(newArray);
		while(!content.contains(str)){
			//剪切超出长度时截取不完整汉字 出现乱码 
			str = str.substring(0, str.length() - 1);
		}
		System.err.println("str:"+str);		
		return str;
	}
}
