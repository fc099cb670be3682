package com.cymetro.mondeerscale.model;

/**
 * The scale's match request (channel 3, type 104): device index, mode, the family id and a
 * verification code.
 */
public class DeviceGoal {


    public static int getLength() {
        return 8;
    }
    private int deviceIndex,mode;
    private int familyId;
    private int code;


    public DeviceGoal(int deviceIndex, int mode, int familyId,int code) {
        this.deviceIndex=deviceIndex;
        this.mode=mode;
        this.familyId=familyId;
        this.code=code;
    }

    public DeviceGoal(int deviceIndex, int mode,String familyId,String code) {
        this.deviceIndex=deviceIndex;
        this.mode=mode;
        int parsedFamilyId = 10000;
        try {
            // An unparsable family id falls back to 10000, and an unparsable code to 0.
            parsedFamilyId = Integer.parseInt(familyId);
        } catch (Exception e) {
        }
        this.familyId=parsedFamilyId;
        int parsedCode =0;
        try {
            parsedCode=Integer.parseInt(code);
        }catch (Exception e){
        }

        this.code = parsedCode;
    }

    public byte [] toBytes(){
        byte[] bytes = new byte[getLength()];
        int index = 0;
        // deviceIndex and mode keep only their low byte.
        bytes[index++] = (byte) deviceIndex;
        bytes[index++] = (byte) mode;
        // The family id takes four little-endian bytes, so 10000 gives 10 27 00 00. The code
        // keeps only its low two bytes, so values above 65535 wrap.
        bytes[index++] = (byte) (0xff & familyId);
        bytes[index++] = (byte) (0xff & (familyId >>> 8));
        bytes[index++] = (byte) (0xff & (familyId >>> 16));
        bytes[index++] = (byte) (0xff & (familyId >>> 24));
        bytes[index++] = (byte) (0xff & code);
        bytes[index++] = (byte) (0xff & (code >>> 8));
        return bytes;
    }
}
