/*
 * Computes a 16-bit CRC over a byte array with polynomial 0x8005, initial value 0, MSB-first and
 * no reflection; null gives 0.
 */
package com.cymetro.mondeerscale.util;

public class Crc16 {

    /**
     * 处理一个字节，多项式 0x8005
     */
    private static int crc16Step(int crc, short curByte) {
        // << binds tighter than ^, so the byte lands in the high half. Sign-extended bits above
        // bit 15 never reach the tested bit and are masked off in crc16.
        int crcPlaceHold = crc ^ curByte << 8;
        int i = 0;
        do {
            int unshifted = crcPlaceHold;
            crcPlaceHold = crcPlaceHold << 1;
            if ((unshifted & 0x8000) == 1 << 15) {
                crcPlaceHold = crcPlaceHold ^ 0x8005;
            }
            ++i;
        } while (i < 8);
        return crcPlaceHold;
    }


    public static int crc16(byte[] bytes) {
        int result = 0;
        if (bytes != null) {
            int crc = 0 & 0xffff;
            for (int j = 0; j < bytes.length; j++) {
                crc = crc16Step(crc, (short) bytes[j]);
            }
            result = crc & 0xffff;
        }
        return result;

    }
}
