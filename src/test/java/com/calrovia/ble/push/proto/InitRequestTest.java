/*
 * Parses the protobuf body of the pedometer init packet and checks that a missing header prevents
 * building an InitRequest. The packet starts with 0xFE, stores its own total length in byte 3 and
 * carries an 8-byte header before the message.
 */
package com.calrovia.ble.push.proto;

import com.calrovia.ble.command.PedometerCommands;
import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InitRequestTest {

    @Test
    public void initPacketBodyIsReadBack() throws Exception {
        byte[] packet = PedometerCommands.buildInitPacket();
        assertEquals((byte) 0xFE, packet[0]);
        // The total length is compared with the signed byte at index 3, so this only holds while
        // the packet stays under 128 bytes.
        assertEquals(packet.length, packet[3]);
        InitRequest request = InitRequest.PARSER.parseFrom(Arrays.copyOfRange(packet, 8, packet.length));
        assertEquals(1, request.getHeader().getVersion());
        assertEquals(ByteString.copyFromUtf8("0"), request.getData());
        // Rebuilding through toBuilder yields an equal message, so no parsed field is lost on the
        // builder path.
        assertEquals(request, request.toBuilder().build());
    }

    @Test(expected = UninitializedMessageException.class)
    public void headerIsRequired() {
        // Only data is set, so the required header is absent and build throws
        // UninitializedMessageException.
        InitRequestBuilder builder = InitRequest.newBuilder().setData(ByteString.copyFromUtf8("0"));
        assertFalse(builder.isInitialized());
        builder.build();
    }
}
