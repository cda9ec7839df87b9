/*
 * Immutable protobuf message with no declared fields; anything read from the wire is kept in its
 * unknown-field set and written back out unchanged. Instances come from
 * BasePushBuilder.build/buildPartial, from PARSER reading a CodedInputStream, or as the shared
 * default instance. The builders for this message and the others in the package reach accessors
 * and descriptors through PushProtos. Because the message is immutable, its validity and
 * serialized size are computed once and cached.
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
 * An empty message that opens every WeChat push (field 1 of PushMessage).
 */
public final class BasePush extends GeneratedMessage {
    /**
     * Builder path: the unknown fields gathered by the builder become this message's only content.
     */
    BasePush(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only by the static block to make the default instance; the flag is ignored and exists
     * to give a distinct signature.
     */
    private BasePush(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    /**
     * Shared empty instance; builders test against it by identity to skip merging, so it must
     * never be replaced.
     */
    private static final BasePush defaultInstance;

    public static BasePush getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public BasePush getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Parsing path: reads tags until 0 (end of input) or until parseUnknownField returns false (an
     * end-group tag). With no declared fields, every tag goes into the unknown-field set. The
     * finally block stores whatever was collected even when parsing fails, so a partly read
     * message stays usable.
     */
    BasePush(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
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
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message travels with the exception, so BasePushBuilder.mergeFrom can
            // keep what was read before the error is rethrown.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O errors are wrapped so callers only ever see
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * BasePushBuilder.mergeFrom parses through this object; each call builds a new message from
     * the stream.
     */
    public static final Parser<BasePush> PARSER = new AbstractParser<BasePush>() {
        @Override
        public BasePush parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new BasePush(input, extensionRegistry);
        }
    };

    @Override
    public Parser<BasePush> getParserForType() {
        return PARSER;
    }

    private void initFields() {
    }

    /**
     * -1 means not yet computed, 0 false, 1 true; with no required fields the answer is always
     * true.
     */
    private byte memoizedIsInitialized = -1;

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
        // Fills the size cache before anything is written.
        getSerializedSize();
        getUnknownFields().writeTo(output);
    }

    /**
     * Caching is sound because the message cannot change after it is built; an empty message gives
     * 0.
     */
    private int memoizedSerializedSize = -1;

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static BasePushBuilder newBuilder() {
        return BasePushBuilder.create();
    }

    @Override
    public BasePushBuilder newBuilderForType() {
        return newBuilder();
    }

    public static BasePushBuilder newBuilder(BasePush prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public BasePushBuilder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected BasePushBuilder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new BasePushBuilder(parent);
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.basePushFieldAccessorTable.ensureFieldAccessorsInitialized(BasePush.class, BasePushBuilder.class);
    }

    /**
     * Lets the builders, which are not nested in a message, hand on their parent.
     */
    static GeneratedMessage.BuilderParent asParent(Object parent) {
        // A parent that is not a GeneratedMessage.BuilderParent fails here with
        // ClassCastException.
        return (GeneratedMessage.BuilderParent) parent;
    }

    static {
        // Runs after PARSER is set up, so the default instance exists before any caller can reach
        // getDefaultInstance.
        defaultInstance = new BasePush(true);
        defaultInstance.initFields();
    }
}
