package com.calrovia.ble.message.ancs;

/**
 * A device's answer to an ANCS message: the message id and whether the answer was valid.
 */
public class AncsParseResult {

	private final int messageId;
	private final boolean success;

	public AncsParseResult(int messageId, boolean success) {
		this.messageId = messageId;
		this.success = success;
	}

	public int getMessageId() {
		return messageId;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "AncsParseResult [messageId=" + messageId + ", success=" + success + "]";
	}
}
