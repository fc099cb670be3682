package com.cymetro.mondeerscale.model;

/**
 * The idle reminder sent to the wristband, 6 bytes: on (1) or off (0), minutes of sitting before
 * the alert, then start hour and minute and end hour and minute of the daily window.
 */
public class IdleAlert {

    private final byte enabled;
    private final byte minutes;
    private final byte startHour;
    private final byte startMinute;
    private final byte endHour;
    private final byte endMinute;

    public IdleAlert(byte enabled, byte minutes, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        this.enabled = enabled;
        this.minutes = minutes;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public static int getLength() {
        return 6;
    }

    public byte[] toBytes() {
        return new byte[]{enabled, minutes, startHour, startMinute, endHour, endMinute};
    }
}
