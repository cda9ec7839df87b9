/*
 * Mutable builder for RequestHeader. It keeps its own version value and presence bit, which
 * setVersion and clearVersion change and buildPartial copies into a new message. Another
 * RequestHeader, a generic Message or a stream decoded by RequestHeader.PARSER can be merged in,
 * and only fields marked present overwrite local ones.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder of RequestHeader.
 */
public final class RequestHeaderBuilder extends GeneratedMessage.Builder<RequestHeaderBuilder> {
    private int bitField0;
    private int version = 0;

    RequestHeaderBuilder() {
    }

    RequestHeaderBuilder(Object parent) {
        super(BasePush.asParent(parent));
    }

    static RequestHeaderBuilder create() {
        return new RequestHeaderBuilder();
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.requestHeaderFieldAccessorTable.ensureFieldAccessorsInitialized(RequestHeader.class, RequestHeaderBuilder.class);
    }

    /**
     * Resets both the value and the presence bit, so hasVersion is false again afterwards.
     */
    @Override
    public RequestHeaderBuilder clear() {
        super.clear();
        version = 0;
        bitField0 = 0;
        return this;
    }

    @Override
    public RequestHeaderBuilder clone() {
        // Goes through buildPartial, so the copy carries the value, the presence bit and the
        // unknown fields.
        return create().mergeFrom(buildPartial());
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return PushProtos.requestHeaderDescriptor;
    }

    @Override
    public RequestHeader getDefaultInstanceForType() {
        return RequestHeader.getDefaultInstance();
    }

    @Override
    public RequestHeader build() {
        // This throws only when isInitialized is false, and with no required fields RequestHeader
        // is always initialized.
        RequestHeader result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public RequestHeader buildPartial() {
        RequestHeader result = new RequestHeader(this);
        result.version = getVersion();
        // Copying bitField0 carries presence over; without it hasVersion would be false on the
        // message even after setVersion.
        result.bitField0 = bitField0;
        onBuilt();
        return result;
    }

    @Override
    public RequestHeaderBuilder mergeFrom(Message other) {
        if (other instanceof RequestHeader) {
            return mergeFrom((RequestHeader) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public RequestHeaderBuilder mergeFrom(RequestHeader other) {
        // Merging the default instance changes nothing, so it returns early. Otherwise version is
        // copied only when the other message has it, e.g. merging an unset header into a builder
        // holding 3 keeps 3.
        if (other == RequestHeader.getDefaultInstance()) {
            return this;
        }
        if (other.hasVersion()) {
            setVersion(other.getVersion());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public RequestHeaderBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        RequestHeader parsed = null;
        try {
            parsed = RequestHeader.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsed = (RequestHeader) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsed != null) {
                mergeFrom(parsed);
            }
        }
        return this;
    }

    public boolean hasVersion() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Sets the presence bit as well, and onChanged notifies a parent builder if there is one.
     */
    public RequestHeaderBuilder setVersion(int value) {
        version = value;
        bitField0 |= 0x00000001;
        onChanged();
        return this;
    }

    public RequestHeaderBuilder clearVersion() {
        version = 0;
        bitField0 &= ~0x00000001;
        onChanged();
        return this;
    }
}
