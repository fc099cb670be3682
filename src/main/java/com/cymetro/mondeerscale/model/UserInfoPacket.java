/*
 * Converts a user profile to and from a 16-byte frame. The frame holds class and type bytes, a
 * four-byte little-endian user id, and low and high weights in tenths as little-endian 16-bit
 * values. A five-byte block follows with data type, a name code, sex, age and height. The send
 * constructor prepares the id and block bytes for toBytes. The byte-array constructor decodes a
 * received frame into the int and float fields the getters read.
 */
package com.cymetro.mondeerscale.model;

import java.util.Arrays;

public class UserInfoPacket {
    /**
     * The send constructor writes this as the first byte of the block. The parsing constructor
     * overwrites it with the received value.
     */
    private int dataType=0x10;
    byte[] userIdBytes = new byte[4];
    private byte[] userData = new byte[5];
    private int classType;
    private int type;
    private int userId;
    private float weightLow;
    private float weightHigh;
    private int nameCode;
    private int sex;
    private int age;
    private int height;

    public UserInfoPacket(int classType, int type, String userId, float weightLow, float weightHigh,
                          int length, int reserved, byte sex, byte age, byte height) {
        int id = 0;
        this.classType = classType;
        this.type = type;
        if(userId != null && userId.length() > 0) {
            try {
                id = Integer.valueOf(userId);
            } catch (Exception e) {
            }
        }
        this.userIdBytes[0] = (byte) (0xff & id);
        this.userIdBytes[1] = (byte) (0xff & (id >>> 8));
        this.userIdBytes[2] = (byte) (0xff & (id >>> 16));
        this.userIdBytes[3] = (byte) (0xff & (id >>> 24));

        this.weightLow = weightLow;
        this.weightHigh = weightHigh;

        // An age of 0 or below is sent as 1.
        if(age <= 0) {
            age = 0x01;
        }
        int index = 0;
        this.userData[index++] = (byte) dataType;
        // The name-code slot is always sent as 1.
        this.userData[index++] = (byte) 1;
        this.userData[index++] = sex;
        this.userData[index++] = age;
        this.userData[index++] = height;
    }

    public UserInfoPacket(byte[] bytes) {
        int index = 0;
        classType = (bytes[index++] & 0xff);
        type = (bytes[index++] & 0xff);
        // Reads bytes 5 down to 2 with a shift between each, so byte 2 ends up lowest. Hex 10 27
        // 00 00 at bytes 2 to 5 gives 10000.
        this.userId |= (bytes[5] & 0xff);
        this.userId = (this.userId << 8);

        this.userId |= (bytes[4] & 0xff);
        this.userId = (this.userId << 8);

        this.userId |= (bytes[3] & 0xff);
        this.userId = (this.userId << 8);

        this.userId |= (bytes[2] & 0xff);
        // Skips the four id bytes, moving index from 2 to 6. The frame must hold at least 15
        // bytes.
        index += 4;

        // Adds the low byte to the high byte times 256 and reads the result in tenths, so hex D5
        // 02 gives 725, which is 72.5.
        weightLow = ((float)(bytes[index++] & 0xff) + (float)(bytes[index++] & 0xff) * 256) / 10F;
        weightHigh = ((float)(bytes[index++] & 0xff) + (float)(bytes[index++] & 0xff) * 256) / 10F;

        dataType = bytes[index++] & 0xff;
        nameCode = bytes[index++] & 0xff;
        sex = bytes[index++] & 0xff;
        age = bytes[index++] & 0xff;
        height = bytes[index++] & 0xff;
    }

    public static int getLength() {
        return 16;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[getLength()];
        int index = 0;
        bytes[index++] = (byte) classType;
        bytes[index++] = (byte) type;
        bytes[index++] = userIdBytes[0];
        bytes[index++] = userIdBytes[1];
        bytes[index++] = userIdBytes[2];
        bytes[index++] = userIdBytes[3];
        // Scales the weight to tenths and splits it into a low and a high byte. 72.5 gives 725,
        // which is sent as hex D5 02.
        bytes[index++] = (byte)(weightLow * 10 % 256);
        bytes[index++] = (byte)(weightLow * 10 / 256);
        bytes[index++] = (byte)(weightHigh * 10 % 256);
        bytes[index++] = (byte)(weightHigh * 10 / 256);
        bytes[index++] = userData[0];
        bytes[index++] = userData[1];
        bytes[index++] = userData[2];
        bytes[index++] = userData[3];
        bytes[index++] = userData[4];
        // Only 15 bytes are written, so index 15 stays 0.
        return bytes;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public float getWeightLow() {
        return weightLow;
    }

    public float getWeightHigh() {
        return weightHigh;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Send_cheng_userinfo [class_type=" + classType + ", type="
                + type + ", user_id=" + userId + ", weight_low="
                + weightLow + ", weight_high=" + weightHigh + ", data_type="
                + dataType + ", name=" + nameCode + ", sex=" + sex + ", age="
                + age + ", height=" + height + ", user_id_to_byte="
                + Arrays.toString(userIdBytes) + ", user_data="
                + Arrays.toString(userData) + "]";
    }
}
