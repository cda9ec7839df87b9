/*
 * Mutable builder for PushMessage, which needs both a BasePush and a data payload and may also
 * carry an int type. Values come in through the setters or mergeFrom from a message or a stream;
 * buildPartial copies them and the presence bits into a new PushMessage, and build also rejects a
 * message missing either required field. The BasePush can be edited in place through
 * getBasePushBuilder, in which case its value is rebuilt from that nested builder on every read.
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
 * Builder of PushMessage.
 */
public final class PushMessageBuilder extends GeneratedMessage.Builder<PushMessageBuilder> {
    /**
     * Presence bits: 0x1 basePush, 0x2 data, 0x4 type; for example, a builder with basePush and
     * data set but no type holds 0x3.
     */
    private int bitField0;
    private BasePush basePush = BasePush.getDefaultInstance();
    private BasePushBuilder basePushBuilder;
    private ByteString data = ByteString.EMPTY;
    /**
     * A type of 0 is indistinguishable from an unset type by value alone; only bit 0x4 tells them
     * apart.
     */
    private int type = 0;

    PushMessageBuilder() {
    }

    PushMessageBuilder(Object parent) {
        super(BasePush.asParent(parent));
    }

    static PushMessageBuilder create() {
        return new PushMessageBuilder();
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.pushMessageFieldAccessorTable.ensureFieldAccessorsInitialized(PushMessage.class, PushMessageBuilder.class);
    }

    @Override
    public PushMessageBuilder clear() {
        super.clear();
        basePush = BasePush.getDefaultInstance();
        basePushBuilder = null;
        data = ByteString.EMPTY;
        type = 0;
        bitField0 = 0;
        return this;
    }

    @Override
    public PushMessageBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return PushProtos.pushMessageDescriptor;
    }

    @Override
    public PushMessage getDefaultInstanceForType() {
        return PushMessage.getDefaultInstance();
    }

    @Override
    public PushMessage build() {
        PushMessage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public PushMessage buildPartial() {
        // The result takes snapshots of all three fields and the presence bits, so later changes
        // to this builder do not reach it.
        PushMessage result = new PushMessage(this);
        result.basePush = getBasePush();
        result.data = getData();
        result.type = getType();
        result.bitField0 = bitField0;
        onBuilt();
        return result;
    }

    @Override
    public PushMessageBuilder mergeFrom(Message other) {
        if (other instanceof PushMessage) {
            return mergeFrom((PushMessage) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public PushMessageBuilder mergeFrom(PushMessage other) {
        // The shared empty message carries nothing to merge, so it is skipped by identity.
        if (other == PushMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasBasePush()) {
            mergeBasePush(other.getBasePush());
        }
        if (other.hasData()) {
            setData(other.getData());
        }
        if (other.hasType()) {
            setType(other.getType());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        // Both basePush and data must have been set (an empty BasePush or empty data still
        // counts); type is optional.
        if (!hasBasePush()) {
            return false;
        }
        if (!hasData()) {
            return false;
        }
        return true;
    }

    @Override
    public PushMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        PushMessage parsed = null;
        try {
            // On a parse error the partly read message is merged in the finally block before the
            // exception reaches the caller, so fields decoded before the error are kept.
            parsed = (PushMessage) PushMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsed = (PushMessage) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsed != null) {
                mergeFrom(parsed);
            }
        }
        return this;
    }

    public boolean hasBasePush() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public BasePush getBasePush() {
        // Returns a fresh snapshot of the nested builder when one exists, otherwise the stored
        // message.
        return basePushBuilder != null ? basePushBuilder.buildPartial() : basePush;
    }

    public PushMessageBuilder setBasePush(BasePush value) {
        if (value == null) {
            throw new NullPointerException();
        }
        basePush = value;
        basePushBuilder = null;
        bitField0 |= 0x00000001;
        onChanged();
        return this;
    }

    public PushMessageBuilder mergeBasePush(BasePush value) {
        // A non-default BasePush already present is combined with value, whose unknown fields are
        // added to the existing ones; otherwise value replaces it.
        if (hasBasePush() && getBasePush() != BasePush.getDefaultInstance()) {
            value = getBasePush().toBuilder().mergeFrom(value).buildPartial();
        }
        return setBasePush(value);
    }

    public PushMessageBuilder clearBasePush() {
        basePush = BasePush.getDefaultInstance();
        basePushBuilder = null;
        bitField0 &= ~0x00000001;
        onChanged();
        return this;
    }

    /**
     * Marks basePush as present at once, so a builder used only to call this method passes the
     * basePush check in build.
     */
    public BasePushBuilder getBasePushBuilder() {
        if (basePushBuilder == null) {
            basePushBuilder = getBasePush().toBuilder();
        }
        bitField0 |= 0x00000001;
        onChanged();
        return basePushBuilder;
    }

    public boolean hasData() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getData() {
        return data;
    }

    public PushMessageBuilder setData(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        data = value;
        bitField0 |= 0x00000002;
        onChanged();
        return this;
    }

    public PushMessageBuilder clearData() {
        data = ByteString.EMPTY;
        bitField0 &= ~0x00000002;
        onChanged();
        return this;
    }

    public boolean hasType() {
        return (bitField0 & 0x00000004) == 0x00000004;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check: any int, including 0 or a negative value, is stored and marked present.
     */
    public PushMessageBuilder setType(int value) {
        type = value;
        bitField0 |= 0x00000004;
        onChanged();
        return this;
    }

    /**
     * Resets to 0 and clears bit 0x4, so hasType is false and buildPartial leaves type unset on
     * the result.
     */
    public PushMessageBuilder clearType() {
        type = 0;
        bitField0 &= ~0x00000004;
        onChanged();
        return this;
    }
}
