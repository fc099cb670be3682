/*
 * Formatting helpers for debug output and byte packing: grouped binary, hex dumps, 0/1 flags and
 * little-endian ints.
 */
package com.cymetro.mondeerscale.util;

public class DataFormatUtils {
    /**
     * 将数字转成二进制字符串显示识别
     */
    public static String toGroupedBinary(int integer) {
        StringBuilder s = new StringBuilder(Integer.toBinaryString(integer));
        while (s.length()<32){
            s.insert(0,'0');
        }
        // Each insert shifts later characters right, so 8, 17 and 26 put a comma after every 8
        // bits; e.g. 5 gives 00000000,00000000,00000000,00000101.
        s.insert(8,',');
        s.insert(17,',');
        s.insert(26,',');
        return s.toString();
    }

    public static String boolToString(boolean b){
        return String.valueOf(b?1:0);
    }
    public static String toHexString(byte[] bytes) {
        String res = "";
        if (bytes == null) {
            res = "null";
        } else {
            for (int i = 0; i < bytes.length; i++) {
                String single = Integer.toHexString(bytes[i] & 0xff);
                if (single.length() == 1) {
                    single = "0" + single;
                }
                // Every byte gets a leading space and two lowercase hex digits, so {0x0A, 0xFF}
                // gives " 0a ff".
                res += (" " + single);
            }
        }
        return res;
    }

    public static boolean isTrueString(String text) {
        // Only exactly "0" is false; null and any other text count as true.
        return !"0".equals(text);
    }

    public static byte[] intToLeBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // Least significant byte first; e.g. 0x01020304 gives 04 03 02 01.
            bytes[i] = (byte) (value%256 & 0xff);
            value/=256;
        }
        return bytes;
    }
}
