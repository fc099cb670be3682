package com.cymetro.mondeerscale.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A day of the wristband history, sport (DayData) or sleep (SleepRecord); days sort by
 * compareWith.
 */
public abstract class SleepBase implements Comparable, Serializable {

    protected abstract Calendar getDate();

    public abstract int compareWith(SleepBase another);

    @Override
    public int compareTo(Object another) {
        return compareWith((SleepBase) another);
    }
}
