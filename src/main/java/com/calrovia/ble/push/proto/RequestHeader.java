/*
 * Immutable protobuf message with one optional int32, version, and a bit in bitField0 that records
 * whether it was set. PARSER builds it by decoding a CodedInputStream in the stream constructor.
 * RequestHeaderBuilder.buildPartial builds it through the builder constructor and then copies the
 * value and presence bits in. Serialization writes only set fields plus any unknown fields kept
 * from decoding, and caches the size.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Header of a request: optional version (1).
 */
public final class RequestHeader extends GeneratedMessage {
    /**
     * Takes only the builder's unknown fields; RequestHeaderBuilder.buildPartial fills in version
     * and bitField0 right after.
     */
    RequestHeader(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private RequestHeader(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private static final RequestHeader defaultInstance;

    public static RequestHeader getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public RequestHeader getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0, the end of input. Tag 8 is field 1 with varint wire type (1 << 3 |
     * 0). Any other tag is kept as an unknown field, and parseUnknownField returning false, as on
     * an end-group tag, also stops the loop.
     */
    RequestHeader(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8: {
                        version = input.readInt32();
                        bitField0 |= 0x00000001;
                        break;
                    }
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly read message lets RequestHeaderBuilder.mergeFrom keep what was
            // decoded before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message carries the unknown
            // fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Parser<RequestHeader> PARSER = new AbstractParser<RequestHeader>() {
        @Override
        public RequestHeader parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new RequestHeader(input, extensionRegistry);
        }
    };

    @Override
    public Parser<RequestHeader> getParserForType() {
        return PARSER;
    }

    /**
     * Bit 0x1 marks version as present, so hasVersion can tell an explicit 0 from an absent field.
     */
    int bitField0;
    // optional int32 version = 1;
    public static final int VERSION_FIELD_NUMBER = 1;
    int version;

    public boolean hasVersion() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public int getVersion() {
        return version;
    }

    private void initFields() {
        version = 0;
    }

    private byte memoizedIsInitialized = -1;

    /**
     * With no required fields the answer is always true. The byte caches it, with -1 meaning not
     * yet computed.
     */
    @Override
    public final boolean isInitialized() {
        if (memoizedIsInitialized != -1) {
            return memoizedIsInitialized == 1;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeInt32(1, version);
        }
        getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;

    /**
     * The cached size stays valid because the message never changes. For version 150 it is one tag
     * byte plus a two-byte varint, 3. A negative version takes ten varint bytes plus the tag, 11.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            size += CodedOutputStream.computeInt32Size(1, version);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static RequestHeaderBuilder newBuilder() {
        return RequestHeaderBuilder.create();
    }

    @Override
    public RequestHeaderBuilder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies only the fields the prototype has set, plus its unknown fields; the default instance
     * yields an empty builder.
     */
    public static RequestHeaderBuilder newBuilder(RequestHeader prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public RequestHeaderBuilder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected RequestHeaderBuilder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new RequestHeaderBuilder(parent);
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.requestHeaderFieldAccessorTable.ensureFieldAccessorsInitialized(RequestHeader.class, RequestHeaderBuilder.class);
    }


    static {
        defaultInstance = new RequestHeader(true);
        defaultInstance.initFields();
    }
}
