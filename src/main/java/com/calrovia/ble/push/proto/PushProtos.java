/*
 * Builds the push.proto file descriptor in code when the class loads, then gives each message's
 * Descriptor and reflection FieldAccessorTable to the message and builder classes of this package.
 * The static initializer assembles four message types with the field helper and validates them
 * through FileDescriptor.buildFrom with no dependencies. It then picks the types out by their
 * position in the file. Every field is final and set once, so the first read of any of them runs
 * the whole build.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

/**
 * Descriptors of push.proto, built in code:
 * <pre>
 * message BasePush {}
 * message PushMessage { required BasePush basePush = 1; required bytes data = 2; optional int32 type = 3; }
 * message RequestHeader { optional int32 version = 1; }
 * message InitRequest { required RequestHeader header = 1; optional bytes data = 2; }
 * </pre>
 */
public final class PushProtos {

	static final Descriptors.Descriptor basePushDescriptor;
	static final Descriptors.Descriptor pushMessageDescriptor;
	static final Descriptors.Descriptor requestHeaderDescriptor;
	static final Descriptors.Descriptor initRequestDescriptor;
	static final GeneratedMessage.FieldAccessorTable basePushFieldAccessorTable;
	static final GeneratedMessage.FieldAccessorTable pushMessageFieldAccessorTable;
	static final GeneratedMessage.FieldAccessorTable requestHeaderFieldAccessorTable;
	static final GeneratedMessage.FieldAccessorTable initRequestFieldAccessorTable;

	private static final Descriptors.FileDescriptor descriptor;

	private PushProtos() {
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Builds one field descriptor. The label is only required or optional, and typeName is set
	 * only for message fields, where it names a type of this file; scalar fields such as int32 and
	 * bytes pass null.
	 */
	private static FieldDescriptorProto field(String name, int number, boolean required, FieldDescriptorProto.Type type, String typeName) {
		FieldDescriptorProto.Builder field = FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
				.setLabel(required ? FieldDescriptorProto.Label.LABEL_REQUIRED : FieldDescriptorProto.Label.LABEL_OPTIONAL).setType(type);
		if (typeName != null) {
			field.setTypeName(typeName);
		}
		return field.build();
	}

	static {
		// Type names start with a dot because the file declares no package, so ".BasePush" is
		// already fully qualified. The order of the addMessageType calls fixes the indices read
		// below.
		FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("push.proto")
				.addMessageType(DescriptorProto.newBuilder().setName("BasePush"))
				.addMessageType(DescriptorProto.newBuilder().setName("PushMessage")
						.addField(field("basePush", 1, true, FieldDescriptorProto.Type.TYPE_MESSAGE, ".BasePush"))
						.addField(field("data", 2, true, FieldDescriptorProto.Type.TYPE_BYTES, null))
						.addField(field("type", 3, false, FieldDescriptorProto.Type.TYPE_INT32, null)))
				.addMessageType(DescriptorProto.newBuilder().setName("RequestHeader")
						.addField(field("version", 1, false, FieldDescriptorProto.Type.TYPE_INT32, null)))
				.addMessageType(DescriptorProto.newBuilder().setName("InitRequest")
						.addField(field("header", 1, true, FieldDescriptorProto.Type.TYPE_MESSAGE, ".RequestHeader"))
						.addField(field("data", 2, false, FieldDescriptorProto.Type.TYPE_BYTES, null)))
				.build();
		try {
			// A validation error, such as a typeName that matches no message, becomes
			// ExceptionInInitializerError, so the class fails to load instead of leaving
			// descriptor null.
			descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
		} catch (Descriptors.DescriptorValidationException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Indices follow the addMessageType order above; reordering the messages there without
		// changing these would hand each class another message's descriptor.
		basePushDescriptor = descriptor.getMessageTypes().get(0);
		pushMessageDescriptor = descriptor.getMessageTypes().get(1);
		requestHeaderDescriptor = descriptor.getMessageTypes().get(2);
		initRequestDescriptor = descriptor.getMessageTypes().get(3);
		basePushFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(basePushDescriptor, new String[0]);
		// These are the camel-case field names the reflection accessors turn into method names,
		// e.g. "Version" maps to getVersion and hasVersion, so each must match methods on the
		// message and builder classes.
		pushMessageFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(pushMessageDescriptor, new String[] { "BasePush", "Data", "Type" });
		requestHeaderFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(requestHeaderDescriptor, new String[] { "Version" });
		initRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(initRequestDescriptor, new String[] { "Header", "Data" });
	}
}
