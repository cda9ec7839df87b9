/*
 * Checks the ANCS codec in both directions: encoding a notification into numbered 20-byte chunks
 * with a trailing checksum, and validating and reading a device reply. It also covers answering a
 * content request with truncated title and content attributes, including the case where the title
 * fills the first packet. Two helpers, an unsigned byte sum and an unchunker, rebuild the payloads
 * so their bytes can be asserted.
 */
package com.calrovia.ble.message.ancs;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.command.CommandUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AncsCodecTest {

    /**
     * Sums bytes as unsigned by masking with 0xff, so 0xFF adds 255 instead of -1.
     */
    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xff;
        }
        return sum;
    }

    /**
     * Joins 20-byte chunks (number, then in the first the length) back into the payload.
     */
    private static byte[] unchunk(byte[] chunks) {
        // Byte 0 of each chunk is its number and byte 1 of the first chunk is the payload length.
        // Data therefore starts at offset 2 in the first chunk and at offset 1 in each later
        // chunk.
        int length = chunks[1] & 0xff;
        byte[] payload = new byte[length];
        int offset = 0;
        for (int i = 0; offset < length; i += 20) {
            int start = i == 0 ? 2 : i + 1;
            // The first chunk carries 18 data bytes and later chunks 19 each. For 45 bytes that is
            // 18 + 19 + 8, which fits in three chunks.
            int n = Math.min(length - offset, i + 20 - start);
            System.arraycopy(chunks, start, payload, offset, n);
            offset += n;
        }
        return payload;
    }

    @Test
    public void messageIsChunkedWithItsChecksum() {
        AncsObject message = new AncsObject(AncsNotifyType.Message, "a sender name longer than one chunk", "text", 0L, MessageType.SMS, 2);
        byte[] chunks = AncsUtils.encodePayload(message);
        byte[] payload = AncsUtils.buildMessagePayload(message);
        // 32 bytes of the name and 13 of header and checksum: three numbered chunks
        assertEquals(45, payload.length);
        // Chunks are padded to a full 20 bytes, so three chunks take 60 bytes even though the last
        // one holds only 8 data bytes.
        assertEquals(60, chunks.length);
        // Chunk numbers start at 1 and step by one.
        assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { chunks[0], chunks[20], chunks[40] });
        assertArrayEquals(payload, unchunk(chunks));
        // flag 0x04 for a message, app id 0 for SMS, unread count, then the checksum of all before it
        assertEquals(0x04, payload[0]);
        assertArrayEquals(new byte[] { 0, 0, 2 }, Arrays.copyOfRange(payload, 2, 5));
        int end = payload.length - 2;
        // The message checksum covers every payload byte from 0 and is kept to 16 bits.
        assertEquals(sum(payload, 0, end) & 0xffff, CommandUtils.shortBytesToInt(Arrays.copyOfRange(payload, end, end + 2)));
    }

    @Test
    public void deviceReplyIsCheckedAndReadBack() {
        // The reply holds a length of 10 in byte 1, message id 7 as four bytes from offset 4, byte
        // 8 set to 1, and the sum of bytes 2 to 9 as a two-byte checksum at offset 10.
        byte[] reply = new byte[12];
        reply[1] = 10;
        System.arraycopy(CommandUtils.intToBytes(7), 0, reply, 4, 4);
        reply[8] = 0x01;
        int checksum = sum(reply, 2, 10);
        System.arraycopy(CommandUtils.shortToBytes((short) checksum), 0, reply, 10, 2);
        assertTrue(AncsUtils.isValidPacket(reply));
        assertEquals(7, AncsUtils.readMessageId(reply));
        // Changing a checksum byte alone is enough for isValidPacket to reject the reply.
        reply[11]++;
        assertFalse(AncsUtils.isValidPacket(reply));
    }

    @Test
    public void contentRequestGetsTitleAndContentPackets() {
        // request for message 5: title up to 3 bytes, content up to 4 bytes
        byte[] request = new byte[] { 0, 0, 0, 0, 0, 0, 0, 5, 0x02, 0x00, 0x03, 0x03, 0x00, 0x04, 0, 0 };
        AncsGetContentData data = new AncsGetContentData(request);
        assertEquals(5, data.getMessageId());
        AncsObject message = new AncsObject(AncsNotifyType.Message, "Jerry", "hello", 0L, MessageType.SMS, 1);
        // Title "Jerry" is cut to its 3-byte limit "Jer" and content "hello" to "hell". Both fit
        // in one packet.
        byte[][] packets = data.encode(message);
        assertEquals(1, packets.length);
        byte[] packet = unchunk(packets[0]);
        // An 8-byte header, the two attributes of 3 + 3 and 3 + 4 bytes, and a 2-byte checksum
        // make 23 bytes.
        assertEquals(8 + 13 + 2, packet.length);
        byte[] expectedBody = { 0x02, 0x00, 0x03, 'J', 'e', 'r', 0x03, 0x00, 0x04, 'h', 'e', 'l', 'l' };
        assertEquals((byte) 0xC1, packet[0]);
        assertEquals(message.getId(), CommandUtils.bytesToInt(Arrays.copyOfRange(packet, 2, 6)));
        assertArrayEquals(new byte[] { 1, 1 }, Arrays.copyOfRange(packet, 6, 8));
        assertArrayEquals(expectedBody, Arrays.copyOfRange(packet, 8, 8 + expectedBody.length));
        int end = packet.length - 2;
        // Unlike the message payload, this checksum starts at byte 2, leaving the first two header
        // bytes out.
        assertEquals(sum(packet, 2, end), CommandUtils.shortBytesToInt(Arrays.copyOfRange(packet, end, end + 2)));
    }

    @Test
    public void titleFillingTheFirstPacketLeavesTheContentToTheNext() {
        // title up to 222 bytes, content up to 4: the title leaves one free byte of the 226
        byte[] request = new byte[] { 0, 0, 0, 0, 0, 0, 0, 5, 0x02, 0x00, (byte) 222, 0x03, 0x00, 0x04, 0, 0 };
        char[] title = new char[222];
        Arrays.fill(title, 'a');
        AncsObject message = new AncsObject(AncsNotifyType.Message, new String(title), "hello", 0L, MessageType.SMS, 1);
        byte[][] packets = new AncsGetContentData(request).encode(message);
        // The content entry does not fit in the free byte, so it moves to a second packet.
        assertEquals(2, packets.length);
        byte[] second = unchunk(packets[1]);
        // The second packet's body again starts at offset 8 with the content attribute id, its
        // 4-byte limit and the truncated text.
        assertArrayEquals(new byte[] { 0x03, 0x00, 0x04, 'h', 'e', 'l', 'l' }, Arrays.copyOfRange(second, 8, 15));
    }
}
