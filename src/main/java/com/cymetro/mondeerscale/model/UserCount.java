package com.cymetro.mondeerscale.model;

/**
 * The N value of the scale: how many members it holds, as up to 4 little-endian bytes.
 */
public class UserCount {

    private final int count;

    public UserCount(int count) {
        this.count = count;
    }

    public UserCount(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xff);
        }
        count = value;
    }

    public int getCount() {
        return count;
    }

    public byte[] encode() {
        return new IntBytes(count).toBytes();
    }
}
