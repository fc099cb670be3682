/*
 * Packs a numeric user id and four single-byte body values into an 8-byte frame. The id comes
 * first as four little-endian bytes, followed by sex, age, height and weight.
 */
package com.cymetro.mondeerscale.model;

public class UserIdPacket {
    byte[] userId = new byte[4];
    byte sex, age, height, weight;

    public UserIdPacket(String userId, byte sex, byte age, byte height, byte weight) {
        int id = 0;
        // A null, empty or non-numeric id becomes 0. An id of "258" gives the bytes 02 01 00 00.
        if(userId != null && userId.length() > 0) {
            try {
                id = Integer.valueOf(userId);
            } catch (Exception e) {
            }
        }

        this.userId[0] = (byte)(0xff & id);
        this.userId[1] = (byte)(0xff & (id >>> 8));
        this.userId[2] = (byte)(0xff & (id >>> 16));
        this.userId[3] = (byte)(0xff & (id >>> 24));

        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    public static int getLength() {
        return 8;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[getLength()];
        int index = 0;
        System.arraycopy(userId, 0, bytes, 0, userId.length);
        index += userId.length;
        bytes[index++] = sex;
        bytes[index++] = age;
        bytes[index++] = height;
        bytes[index++] = weight;
        return bytes;
    }
}
