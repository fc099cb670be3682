package com.cymetro.mondeerscale.model;

/**
 * The wristband's unit block (channel 1, type 108): one byte, the unit the band shows.
 */
public class BoundUnitInfo {

    public static int getLength() {
        return 1;
    }
}
