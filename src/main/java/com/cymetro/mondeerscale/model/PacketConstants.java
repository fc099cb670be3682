/*
 * Supplies a fixed buffer size of 16.
 */
package com.cymetro.mondeerscale.model;

public class PacketConstants {
    public static int getBufferSize() {
        return 16;
    }
}
