package com.cymetro.mondeerscale.model;

/**
 * The wristband's mode switch block (channel 1, type 107): one byte, the mode.
 */
public class ModeSwitch {

    public static int getLength() {
        return 1;
    }
}
