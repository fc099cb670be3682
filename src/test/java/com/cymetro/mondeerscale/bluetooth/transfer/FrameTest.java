/*
 * Builds frames with the constructor, serializes them with toBytes and reads them back with parse,
 * pinning byte offsets and the length and field rules of the wire format.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameTest {

    @Test
    public void headerFrameRoundTrip() {
        Frame.Header header = new Frame.Header((short) 2, (short) 20, (short) 0x1234, "305419896", new byte[]{7, 8});
        // The fourth constructor argument comes back from getFlag and the fifth from getIndex; the
        // third is the data type, as the second test checks.
        Frame frame = new Frame((short) 1, (short) 2, (short) 6, (short) 3, 0, header);
        byte[] bytes = frame.toBytes();
        assertEquals(20, bytes.length);
        assertEquals(0x30, bytes[3]);
        // The checksum 0x1234 is written low byte first at offsets 6 and 7, and the header's two
        // extra bytes 7 and 8 likewise read back as 0x0807.
        assertEquals(0x34, bytes[6]);
        assertEquals(0x12, bytes[7]);

        Frame parsed = new Frame();
        parsed.parse(bytes);
        assertEquals(3, parsed.getFlag());
        assertEquals(0, parsed.getIndex());
        assertEquals("305419896", parsed.getDeviceAddress());
        Frame.Header h = parsed.getHeader();
        assertEquals(40, h.getTotal());
        assertEquals(0x1234, h.getChecksum());
        assertEquals(0x0807, h.getUnsignedShort());
    }

    @Test
    public void payloadIsPaddedOrCutToSixteenAndShortInputIgnored() {
        Frame frame = new Frame((short) 1, (short) 2, (short) 3, (short) 1, 5, new byte[20]);
        assertEquals(16, frame.getPayload().length);
        Frame small = new Frame((short) 1, (short) 2, (short) 3, (short) 1, 5, new byte[]{9});
        assertArrayEquals(new byte[]{9, 0}, java.util.Arrays.copyOf(small.getPayload(), 2));

        Frame parsed = new Frame((short) 1, (short) 2, (short) 3, (short) 1, 5, new byte[]{9});
        // A 19-byte input is too short to parse, so the frame keeps the index 5 and data type 3 it
        // was built with.
        parsed.parse(new byte[19]);
        assertEquals(5, parsed.getIndex());
        assertEquals(3, parsed.getDataType());
    }
}
