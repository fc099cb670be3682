/*
 * Computes a 16-bit CRC most-significant-bit first, with polynomial 0x8005 and initial value 0; a
 * null array gives 0.
 */
package com.cymetro.mondeerscale.bluetooth.ota;

public class Crc16Calculator {
    private int crcUpdate(int crc, short c) {
        crc ^= c << 8;
        for (int i = 0; i < 8; i++) {
            int old = crc;
            crc <<= 1;
            if ((old & 0x8000) == 0x8000) {
                crc = 0x8005 ^ crc;
            }
        }
        return crc;
    }

    public int computeCrc(byte[] bytes) {
        int crc = 0;
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                crc = crcUpdate(crc, (short) bytes[i]);
            }
            // Intermediate values grow past 16 bits, so only the final result is masked.
            crc = crc & 0xFFFF;
        }
        return crc;
    }
}
