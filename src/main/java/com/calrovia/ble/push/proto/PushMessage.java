/*
 * Immutable protobuf message holding a required nested BasePush (field 1), required bytes data
 * (field 2) and an optional int32 type (field 3). The stream constructor reads tags until end of
 * input and sets a bit in bitField0 for each field it sees. The has* methods, isInitialized,
 * writeTo and getSerializedSize all test those same bits, so a field counts as present only when
 * its bit is set. The size and the initialization check are cached after their first computation.
 * A shared default instance holds every field at its default value with no bits set.
 */
package com.calrovia.ble.push.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class PushMessage extends
        GeneratedMessage implements PushMessageOrBuilder {
    PushMessage(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Called only from the static block to build the default instance; the flag is ignored, and
     * the fields are filled afterwards by initFields.
     */
    private PushMessage(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private static final PushMessage defaultInstance;

    public static PushMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public PushMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    PushMessage(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Defaults are set first so that fields absent from the stream hold empty values rather
        // than null.
        initFields();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                // A tag packs the field number and wire type as (number << 3) | type: 10 is field
                // 1 length-delimited, 18 is field 2 length-delimited and 24 is field 3 varint,
                // while 0 means end of input.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognized fields are kept in unknownFields so they are written back
                        // out unchanged; a false return, as on an end-group tag, stops parsing.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        BasePushBuilder subBuilder = null;
                        // If field 1 appears more than once, the new value is merged into the
                        // earlier one instead of replacing it, as the protobuf format requires.
                        if (((bitField0 & 0x00000001) == 0x00000001)) {
                            subBuilder = basePush.toBuilder();
                        }
                        basePush = input.readMessage(BasePush.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(basePush);
                            basePush = subBuilder.buildPartial();
                        }
                        bitField0 |= 0x00000001;
                        break;
                    }
                    case 18: {
                        bitField0 |= 0x00000002;
                        data = input.readBytes();
                        break;
                    }
                    case 24: {
                        bitField0 |= 0x00000004;
                        type = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly parsed message lets callers inspect what was read before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so an unfinished message also carries the unknown
            // fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static Parser PARSER =
            new PushMessageParser();

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x1 for basePush, 0x2 for data, 0x4 for type.
     */
    int bitField0;
    // required .BasePush basePush = 1;
    public static final int BASEPUSH_FIELD_NUMBER = 1;
    BasePush basePush;

    public boolean hasBasePush() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    public BasePush getBasePush() {
        return basePush;
    }

    // required bytes data = 2;
    public static final int DATA_FIELD_NUMBER = 2;
    ByteString data;

    public boolean hasData() {
        return ((bitField0 & 0x00000002) == 0x00000002);
    }

    public ByteString getData() {
        return data;
    }

    // optional field 3: type
    public static final int TYPE_FIELD_NUMBER = 3;
    int type;

    public boolean hasType() {
        return ((bitField0 & 0x00000004) == 0x00000004);
    }

    public int getType() {
        return type;
    }

    private void initFields() {
        basePush = BasePush.getDefaultInstance();
        data = ByteString.EMPTY;
        type = 0;
    }

    /**
     * -1 means not yet computed, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public
    final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // Only the presence bits of the two required fields are checked; type may be absent.
        if (!hasBasePush()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasData()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public
    void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Computes and caches the sizes first, because the length prefix that writeMessage writes
        // for basePush depends on its size.
        getSerializedSize();
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            output.writeMessage(1, basePush);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, data);
        }
        if (((bitField0 & 0x00000004) == 0x00000004)) {
            output.writeInt32(3, type);
        }
        // Unknown fields kept from parsing are appended after the known fields.
        getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;

    @Override
    public
    int getSerializedSize() {
        // -1 means the size has not been computed yet; afterwards the cached value is returned.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(1, basePush);
        }
        // Example: 5 bytes of data add 1 tag byte + 1 length byte + 5 = 7; a type of 3 adds 2,
        // while a negative type adds 11 (1 tag byte + a 10-byte varint).
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBytesSize(2, data);
        }
        if (((bitField0 & 0x00000004) == 0x00000004)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(3, type);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected Object writeReplace()
            throws java.io.ObjectStreamException {
        return super.writeReplace();
    }

    public static PushMessageBuilder newBuilder() {
        return PushMessageBuilder.create();
    }

    @Override
    public PushMessageBuilder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from an empty builder and merges the prototype into it; toBuilder relies on this to
     * edit a copy.
     */
    public static PushMessageBuilder newBuilderFrom(PushMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public PushMessageBuilder toBuilder() {
        return newBuilderFrom(this);
    }

    @Override
    protected Message.Builder newBuilderForType(
            GeneratedMessage.BuilderParent parent) {
        PushMessageBuilder builder = createBuilder(parent);
        return builder;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // Reflection accessors come from the table in PushProtos, which is set up on first use for
        // this class and its builder.
        return PushProtos.pushMessageFieldAccessorTable
                .ensureFieldAccessorsInitialized(PushMessage.class, PushMessageBuilder.class);
    }
    static {
        // Because bitField0 stays zero, every has* method on the default instance returns false.
        defaultInstance = new PushMessage(true);
        defaultInstance.initFields();
    }

    protected PushMessageBuilder createBuilder(GeneratedMessage.BuilderParent parent) {
        return new PushMessageBuilder(parent);
    }
}
