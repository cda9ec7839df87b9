/*
 * Protobuf parser for PushMessage: parsePartialFrom passes the coded stream and extension registry
 * to the PushMessage stream constructor, which does all decoding and does not check required
 * fields.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reads a PushMessage from the wire.
 */
class PushMessageParser extends AbstractParser<PushMessage> {

	@Override
	public PushMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return new PushMessage(input, extensionRegistry);
	}
}
