package com.cymetro.mondeerscale.util.record;

import java.util.Calendar;

/**
 * One point of a sleep analysis: the sleep type that starts at that time.
 */
public class TimeRecord {
    private final byte type;
    private final Calendar calendar;

    public TimeRecord(byte type, Calendar calendar) {
        this.type = type;
        this.calendar = calendar;
    }

    public byte getType() {
        return type;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
