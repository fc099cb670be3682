package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ShortConverter;

import java.io.Serializable;

/**
 * A 32-byte weighing record of the scale. Bytes: 0 status (0 known member, 1 to be claimed, 2 to
 * be assigned now), 1 match flag, 2 user type, 3-6 user id, 7-10 suggested member id, 11-14 time
 * as local seconds, then unsigned shorts in tenths: 15-16 weight (kg), 17-18 fat, 19-20 water,
 * 21-22 bone, 23-24 muscle (percent), 25-26 visceral fat; 27-28 calorie (kcal), 29-30 bmi in
 * tenths; 31 reserved. Numbers are little-endian; a value of 0xFFFF (6553.5) means not measured.
 */
public class BodyFatPacket implements Serializable {

    private static final int LENGTH = 32;

    private final byte[] bytes;

    private BodyFatPacket(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Null unless 32 bytes are given. */
    public static BodyFatPacket parse(byte[] bytes) {
        if (bytes == null || bytes.length != LENGTH)
            return null;
        return new BodyFatPacket(bytes.clone());
    }

    private int u8(int index) {
        return bytes[index] & 0xff;
    }

    private int int32(int index) {
        return ByteCodec.toInt(new byte[]{bytes[index], bytes[index + 1], bytes[index + 2], bytes[index + 3]});
    }

    private double tenths(int index) {
        return ShortConverter.fromBytes(new byte[]{bytes[index], bytes[index + 1]}) / 10.0;
    }

    public BodyFatRecord toBodyFatRecord() {
        long time = DateTimeUtils.timestampToCalendar(new byte[]{bytes[11], bytes[12], bytes[13], bytes[14]})
                .getTimeInMillis();
        return new BodyFatRecord(0, u8(1), int32(7), int32(3), u8(2), tenths(15), tenths(17), tenths(19),
                tenths(21), tenths(23), tenths(25), ShortConverter.fromBytes(new byte[]{bytes[27], bytes[28]}),
                tenths(29), time, 0, u8(0));
    }

    @Override
    public String toString() {
        return "BodyFatPacket" + toBodyFatRecord();
    }
}
