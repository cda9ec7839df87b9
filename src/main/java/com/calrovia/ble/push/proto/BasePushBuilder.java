/*
 * Mutable builder for BasePush, whose only content is unknown fields. Data enters through
 * mergeFrom from a message or a stream, and build or buildPartial turns it into an immutable
 * BasePush. A builder may be reused after building; clear resets it to empty.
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
 * Builder of BasePush.
 */
public final class BasePushBuilder extends GeneratedMessage.Builder<BasePushBuilder> {

    BasePushBuilder() {
    }

    BasePushBuilder(Object parent) {
        // The parent is cast through BasePush.asParent, so only a GeneratedMessage.BuilderParent
        // may be passed.
        super(BasePush.asParent(parent));
    }

    static BasePushBuilder create() {
        return new BasePushBuilder();
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return PushProtos.basePushFieldAccessorTable.ensureFieldAccessorsInitialized(BasePush.class, BasePushBuilder.class);
    }

    @Override
    public BasePushBuilder clear() {
        super.clear();
        return this;
    }

    @Override
    public BasePushBuilder clone() {
        // Copies by building a snapshot and merging it into a fresh builder, so later changes to
        // either builder do not affect the other.
        return create().mergeFrom(buildPartial());
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return PushProtos.basePushDescriptor;
    }

    @Override
    public BasePush getDefaultInstanceForType() {
        return BasePush.getDefaultInstance();
    }

    @Override
    public BasePush build() {
        BasePush result = buildPartial();
        if (!result.isInitialized()) {
            // Cannot happen in practice, since BasePush has no required fields, but the check
            // keeps build consistent with the other builders.
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public BasePush buildPartial() {
        BasePush result = new BasePush(this);
        onBuilt();
        return result;
    }

    @Override
    public BasePushBuilder mergeFrom(Message other) {
        if (other instanceof BasePush) {
            return mergeFrom((BasePush) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public BasePushBuilder mergeFrom(BasePush other) {
        // Merging the default instance would add nothing, so it is skipped by identity.
        if (other == BasePush.getDefaultInstance()) {
            return this;
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public BasePushBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        BasePush parsed = null;
        try {
            parsed = BasePush.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // On a parse error, whatever was read before the failure is still merged in the
            // finally block before the exception goes on to the caller.
            parsed = (BasePush) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsed != null) {
                mergeFrom(parsed);
            }
        }
        return this;
    }
}
