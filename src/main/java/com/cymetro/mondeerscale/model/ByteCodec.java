package com.cymetro.mondeerscale.model;

/**
 * Reads the device's 4-byte little-endian numbers (least significant byte first), the order
 * IntBytes writes.
 */
public class ByteCodec {

    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /** The same 4 bytes read as an unsigned number. */
    public static long toLong(byte[] bytes) {
        return toInt(bytes) & 0xffffffffL;
    }
}
