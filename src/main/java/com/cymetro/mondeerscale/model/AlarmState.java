package com.cymetro.mondeerscale.model;

import java.nio.charset.StandardCharsets;

/**
 * A message notice for the wristband: a code telling which app or kind of message arrived, then
 * the sender and the text, each UTF-8 cut or zero-padded to 8 bytes.
 */
public class AlarmState {

    private static final int TEXT_LENGTH = 8;

    private final int code;
    private final String sender;
    private final String text;

    public AlarmState(int code, String sender, String text) {
        this.code = code;
        this.sender = sender;
        this.text = text;
    }

    public static int getLength() {
        return 1 + 2 * TEXT_LENGTH;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[getLength()];
        bytes[0] = (byte) code;
        copyText(sender, bytes, 1);
        copyText(text, bytes, 1 + TEXT_LENGTH);
        return bytes;
    }

    private static void copyText(String value, byte[] dest, int offset) {
        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, dest, offset, Math.min(raw.length, TEXT_LENGTH));
    }
}
