package com.cymetro.mondeerscale.model;

/**
 * The wristband's battery report (4 bytes, the first is the battery level in percent) and the
 * time it arrived.
 */
public class AccountSession {

    private byte batteryLevel;
    private String time;

    public static AccountSession parse(byte[] bytes) {
        AccountSession session = new AccountSession();
        session.batteryLevel = bytes[0];
        return session;
    }

    public byte getBatteryLevel() {
        return batteryLevel;
    }

    public int getLevel() {
        return batteryLevel;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
