/*
 * Read-access interface for PushMessage; it adds nothing to MessageOrBuilder.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.MessageOrBuilder;

public interface PushMessageOrBuilder extends MessageOrBuilder {
}
