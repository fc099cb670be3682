package com.cymetro.mondeerscale.protocol;

/**
 * Goals a wristband starts with until the user sets their own (SettingsStore).
 */
public class DeviceGoals {
    /** Steps a day. */
    public static final int DEFAULT_SPORT_GOAL = 10000;
    /** Seconds of sleep a night: 8 h. */
    public static final int DEFAULT_SLEEP_GOAL = 8 * 3600;
}
