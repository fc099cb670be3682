/*
 * Checks that Crc16.crc16 and the OTA Crc16Calculator give the same 16-bit checksum, both on the
 * common nine-digit check string and on bytes with the high bit set. It also checks that crc16
 * returns 0 for null or empty input.
 */
package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;

import com.cymetro.mondeerscale.bluetooth.ota.Crc16Calculator;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Crc16Test {

    @Test
    public void checkValueOfBothCalculators() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xFEE8, Crc16.crc16(check));
        assertEquals(0xFEE8, new Crc16Calculator().computeCrc(check));
    }

    @Test
    public void negativeBytesAndEmptyInput() {
        // Both values are negative as Java bytes, which checks that the two calculators treat such
        // bytes alike.
        byte[] high = {(byte) 0xff, (byte) 0x80};
        assertEquals(new Crc16Calculator().computeCrc(high), Crc16.crc16(high));
        assertEquals(0, Crc16.crc16(null));
        assertEquals(0, Crc16.crc16(new byte[0]));
    }
}
