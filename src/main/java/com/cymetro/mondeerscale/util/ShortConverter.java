package com.cymetro.mondeerscale.util;

/**
 * Device shorts are unsigned and little-endian.
 */
public class ShortConverter {

    public static int fromBytes(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8;
    }
}
