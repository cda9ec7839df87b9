/*
 * Checks that PushMessage parses hand-encoded protobuf bytes and reserializes them unchanged. This
 * includes an unknown field and an optional type that may be absent.
 */
package com.calrovia.ble.push.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PushMessageTest {

    /**
     * Writes field 1 as empty bytes, field 2 as text, then optionally int field 3 and an
     * unrecognised int field 9, in ascending field order.
     */
    private static byte[] encode(boolean withType, boolean withUnknown) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeBytes(1, ByteString.EMPTY);
        out.writeBytes(2, ByteString.copyFromUtf8("call:Alice"));
        if (withType) {
            out.writeInt32(3, 7);
        }
        if (withUnknown) {
            out.writeInt32(9, 42);
        }
        out.flush();
        return bytes.toByteArray();
    }

    @Test
    public void readsFieldsAndWritesThemBackWithUnknownFields() throws Exception {
        byte[] wire = encode(true, true);
        PushMessage msg = (PushMessage) PushMessage.PARSER.parseFrom(wire);
        // Field 1 was written with an empty value, yet it still counts as present.
        assertTrue(msg.hasBasePush());
        assertEquals("call:Alice", msg.getData().toStringUtf8());
        assertEquals(7, msg.getType());
        assertTrue(msg.isInitialized());
        // Byte-for-byte equality requires field order to be kept and field 9 to be carried along
        // as an unknown field.
        assertArrayEquals(wire, msg.toByteArray());
        assertEquals(wire.length, msg.getSerializedSize());
    }

    @Test
    public void absentTypeIsNotWrittenBack() throws Exception {
        byte[] wire = encode(false, false);
        PushMessage msg = (PushMessage) PushMessage.PARSER.parseFrom(wire);
        assertFalse(msg.hasType());
        // An absent type reads back as the default 0, and hasType tells it apart from a written
        // zero.
        assertEquals(0, msg.getType());
        assertArrayEquals(wire, msg.toByteArray());
    }
}
