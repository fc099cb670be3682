/*
 * Holds six channel byte arrays and renders the first byte of each as a JSON array string in the
 * order C, D, B, A, E. F is added only when the app reports a sixth channel.
 */
package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.App;

import org.json.JSONArray;

public class SensorPacket {
    byte[] channelA;
    byte[] channelB;
    byte[] channelC;
    byte[] channelD;
    byte[] channelE;
    byte[] channelF;

    public SensorPacket(byte[] channelA, byte[] channelB, byte[] channelC, byte[] channelD, byte[] channelE, byte[] channelF) {
        this.channelA = channelA;
        this.channelB = channelB;
        this.channelC = channelC;
        this.channelD = channelD;
        this.channelE = channelE;
        this.channelF = channelF;
    }

    /**
     * Produces an all-zero string of five or six zeros, depending on the channel setting.
     */
    public static String createEmpty() {
        return new SensorPacket(new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]).toString();
    }

    @Override
    public String toString() {
        JSONArray values = new JSONArray();
        // Only index 0 of each array is read, so an empty array throws.
        values.put(channelC[0]);
        values.put(channelD[0]);
        values.put(channelB[0]);
        values.put(channelA[0]);
        values.put(channelE[0]);
        if (App.hasSixthChannel()) {
            values.put(channelF[0]);
        }
        return values.toString();
    }
}
