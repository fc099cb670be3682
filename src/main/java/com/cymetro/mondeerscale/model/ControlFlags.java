/*
 * Packs three raw control bytes into a three-byte array, in constructor order, through toBytes.
 * The public mode and bit constants are non-final bytes that this class itself does not use.
 */
package com.cymetro.mondeerscale.model;

public class ControlFlags {
    byte firstByte;
    byte secondByte;
    byte thirdByte;

    /**
     * Mode values 0 to 5; the trailing comments give their three-bit binary form.
     */
    public static byte MODE_OFF = 0;//000
    public static byte MODE_ON = 1;//001
    public static byte MODE_TIMER = 2;//010
    public static byte MODE_SCENE = 3;//011
    public static byte MODE_AUTO = 4;//100
    public static byte MODE_MANUAL = 5;//101

    /**
     * Single-bit masks from 1 to 32, one for each bit position 0 to 5.
     */
    public static byte BIT_1 = 1;//00001
    public static byte BIT_2 = 2;//00010
    public static byte BIT_4 = 4;//00100
    public static byte BIT_8 = 8;//01000
    public static byte BIT_16 = 16;//10000
    public static byte BIT_32 = 32;//	100000


    public ControlFlags(byte firstByte, byte secondByte, byte thirdByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
        this.thirdByte = thirdByte;
    }

    public static int getLength() {
        return 3;
    }

    public byte[] toBytes() {
        byte[] elem = new byte[getLength()];
        elem[0] = firstByte;
        elem[1] = secondByte;
        elem[2] = thirdByte;

        return elem;
    }
}
