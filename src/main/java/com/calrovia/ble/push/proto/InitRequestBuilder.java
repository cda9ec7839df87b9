/*
 * Mutable builder for InitRequest: callers set or merge the header and the data, then build. The
 * header is held either as a finished RequestHeader or, once getHeaderBuilder has been called, as
 * a live RequestHeaderBuilder that buildPartial turns into a message on each read. bitField0
 * tracks which fields were set and is copied into the built message, so its has-methods reflect
 * this builder. build refuses to produce a message without a header.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder of InitRequest.
 */
public final class InitRequestBuilder extends GeneratedMessage.Builder<InitRequestBuilder> {
    /**
     * Presence bits, with 0x1 for the header and 0x2 for the data, in the same layout as
     * InitRequest.bitField0.
     */
    private int bitField0;
    private RequestHeader header = RequestHeader.getDefaultInstance();
    /**
     * When not null, this builder holds the current header value and the header field is stale.
     */
    private RequestHeaderBuilder headerBuilder;
    private ByteString data = ByteString.EMPTY;

    InitRequestBuilder() {
    }

    InitRequestBuilder(Object parent) {
        super(BasePush.asParent(parent));
    }

    static InitRequestBuilder create() {
        return new InitRequestBuilder();
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.initRequestFieldAccessorTable.ensureFieldAccessorsInitialized(InitRequest.class, InitRequestBuilder.class);
    }

    @Override
    public InitRequestBuilder clear() {
        super.clear();
        header = RequestHeader.getDefaultInstance();
        headerBuilder = null;
        data = ByteString.EMPTY;
        bitField0 = 0;
        return this;
    }

    @Override
    public InitRequestBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return PushProtos.initRequestDescriptor;
    }

    @Override
    public InitRequest getDefaultInstanceForType() {
        return InitRequest.getDefaultInstance();
    }

    @Override
    public InitRequest build() {
        InitRequest result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public InitRequest buildPartial() {
        // The constructor copies the unknown fields; the declared fields and the presence bits are
        // then assigned straight into the package-visible fields of the result.
        InitRequest result = new InitRequest(this);
        result.header = getHeader();
        result.data = getData();
        result.bitField0 = bitField0;
        onBuilt();
        return result;
    }

    @Override
    public InitRequestBuilder mergeFrom(Message other) {
        if (other instanceof InitRequest) {
            return mergeFrom((InitRequest) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public InitRequestBuilder mergeFrom(InitRequest other) {
        // Merging the shared empty message is a no-op, detected by identity.
        if (other == InitRequest.getDefaultInstance()) {
            return this;
        }
        if (other.hasHeader()) {
            mergeHeader(other.getHeader());
        }
        if (other.hasData()) {
            setData(other.getData());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        // Mirrors InitRequest.isInitialized, so a builder without a header reports false and build
        // would throw.
        if (!hasHeader()) {
            return false;
        }
        return true;
    }

    @Override
    public InitRequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        InitRequest parsed = null;
        try {
            parsed = InitRequest.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsed = (InitRequest) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsed != null) {
                mergeFrom(parsed);
            }
        }
        return this;
    }

    public boolean hasHeader() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public RequestHeader getHeader() {
        // Each call builds a new snapshot from the nested builder when one is active, so edits
        // through getHeaderBuilder show up here.
        return headerBuilder != null ? headerBuilder.buildPartial() : header;
    }

    public InitRequestBuilder setHeader(RequestHeader value) {
        if (value == null) {
            throw new NullPointerException();
        }
        header = value;
        headerBuilder = null;
        bitField0 |= 0x00000001;
        onChanged();
        return this;
    }

    public InitRequestBuilder mergeHeader(RequestHeader value) {
        // If a non-default header is already present, the incoming one is merged onto it, so
        // fields set in value override and the others are kept; otherwise value is simply taken.
        if (hasHeader() && getHeader() != RequestHeader.getDefaultInstance()) {
            value = getHeader().toBuilder().mergeFrom(value).buildPartial();
        }
        return setHeader(value);
    }

    public InitRequestBuilder clearHeader() {
        header = RequestHeader.getDefaultInstance();
        headerBuilder = null;
        bitField0 &= ~0x00000001;
        onChanged();
        return this;
    }

    /**
     * Sets the header bit even if nothing is edited afterwards, so hasHeader becomes true and
     * build accepts the message with the current, possibly default, header.
     */
    public RequestHeaderBuilder getHeaderBuilder() {
        if (headerBuilder == null) {
            headerBuilder = getHeader().toBuilder();
        }
        bitField0 |= 0x00000001;
        onChanged();
        return headerBuilder;
    }

    public boolean hasData() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getData() {
        return data;
    }

    /**
     * A null value throws before any state changes, so data and the presence bit stay as they
     * were.
     */
    public InitRequestBuilder setData(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        data = value;
        bitField0 |= 0x00000002;
        onChanged();
        return this;
    }

    public InitRequestBuilder clearData() {
        data = ByteString.EMPTY;
        bitField0 &= ~0x00000002;
        onChanged();
        return this;
    }
}
