/*
 * Immutable protobuf message with a required RequestHeader and an optional byte payload. It is
 * made either by InitRequestBuilder.buildPartial, which sets the fields and presence bits
 * directly, or by the parsing constructor behind PARSER. Presence is tracked in bitField0, with
 * bit 0x1 for the header and 0x2 for the data. Validity and serialized size are cached, since the
 * message cannot change once built.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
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
 * Init request: required header (1), optional data (2).
 */
public final class InitRequest extends GeneratedMessage {
    InitRequest(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private InitRequest(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private static final InitRequest defaultInstance;

    public static InitRequest getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public InitRequest getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Decodes fields by tag until end of input. Unknown tags, including fields from newer schemas,
     * are kept so they can be written back out. The finally block stores the unknown fields even
     * when decoding fails part way.
     */
    InitRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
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
                    // Tag 10 is (field 1 << 3) | wire type 2 (length-delimited): the embedded
                    // header.
                    case 10: {
                        RequestHeaderBuilder subBuilder = null;
                        // If the header appears more than once on the wire, the later copy is
                        // merged onto the earlier one rather than replacing it, as protobuf
                        // requires for embedded messages.
                        if ((bitField0 & 0x00000001) == 0x00000001) {
                            subBuilder = header.toBuilder();
                        }
                        header = input.readMessage(RequestHeader.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(header);
                            header = subBuilder.buildPartial();
                        }
                        bitField0 |= 0x00000001;
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2: the data bytes; a repeated occurrence simply
                    // replaces the earlier value.
                    case 18: {
                        data = input.readBytes();
                        bitField0 |= 0x00000002;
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
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Parser<InitRequest> PARSER = new AbstractParser<InitRequest>() {
        @Override
        public InitRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new InitRequest(input, extensionRegistry);
        }
    };

    @Override
    public Parser<InitRequest> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: for example, a message with both fields set holds 0x3, and one with only a
     * header holds 0x1.
     */
    int bitField0;
    // required RequestHeader header = 1;
    public static final int HEADER_FIELD_NUMBER = 1;
    RequestHeader header;

    public boolean hasHeader() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public RequestHeader getHeader() {
        return header;
    }

    // optional bytes data = 2;
    public static final int DATA_FIELD_NUMBER = 2;
    ByteString data;

    public boolean hasData() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getData() {
        return data;
    }

    private void initFields() {
        // Defaults, so getters never return null even when hasHeader or hasData is false.
        header = RequestHeader.getDefaultInstance();
        data = ByteString.EMPTY;
    }

    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        if (memoizedIsInitialized != -1) {
            return memoizedIsInitialized == 1;
        }
        // A missing header makes the message invalid, so InitRequestBuilder.build throws; the
        // result is cached as 0 or 1.
        if (!hasHeader()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        // Only fields whose presence bit is set are written, so a default-valued field that was
        // never set is left off the wire.
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeMessage(1, header);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            output.writeBytes(2, data);
        }
        getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            // The size counts only set fields plus unknown fields, matching what writeTo emits;
            // for example, with data of 4 bytes, field 2 adds 1 tag byte, 1 length byte and 4
            // payload bytes, which is 6.
            size += CodedOutputStream.computeMessageSize(1, header);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            size += CodedOutputStream.computeBytesSize(2, data);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static InitRequestBuilder newBuilder() {
        return InitRequestBuilder.create();
    }

    @Override
    public InitRequestBuilder newBuilderForType() {
        return newBuilder();
    }

    public static InitRequestBuilder newBuilder(InitRequest prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public InitRequestBuilder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected InitRequestBuilder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new InitRequestBuilder(parent);
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.initRequestFieldAccessorTable.ensureFieldAccessorsInitialized(InitRequest.class, InitRequestBuilder.class);
    }


    static {
        // Builds the empty default instance, with no presence bits set, after PARSER is ready.
        defaultInstance = new InitRequest(true);
        defaultInstance.initFields();
    }
}
