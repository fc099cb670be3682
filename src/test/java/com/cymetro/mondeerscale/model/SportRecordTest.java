/*
 * Builds a 16-byte band sport record and checks that SportRecord.fromBytes reads each field from
 * its place and rejects an old start time.
 */
package com.cymetro.mondeerscale.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymetro.mondeerscale.AppTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SportRecordTest {

    /** A band record: local seconds, steps, calories (4 bytes each), distance in 100 m, minutes. */
    private static byte[] record(long millis, int steps, int calories, int distance100m, int minutes) {
        // Adding the current default-zone offset turns the instant into local seconds; dividing by
        // 1000 drops the milliseconds Calendar.getInstance carries over from now, so 07:08:00
        // comes back exact.
        long local = (millis + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000;
        byte[] r = new byte[16];
        System.arraycopy(new IntBytes((int) local).toBytes(), 0, r, 0, 4);
        System.arraycopy(new IntBytes(steps).toBytes(), 0, r, 4, 4);
        System.arraycopy(new IntBytes(calories).toBytes(), 0, r, 8, 4);
        // The two-byte distance and minutes fields are written low byte first, so 300 becomes 0x2C
        // then 0x01.
        r[12] = (byte) distance100m;
        r[13] = (byte) (distance100m >> 8);
        r[14] = (byte) minutes;
        r[15] = (byte) (minutes >> 8);
        return r;
    }

    @Test
    public void fromBytesReadsFieldsInBandOrder() {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MAY, 6, 7, 8, 0);
        SportRecord r = SportRecord.fromBytes(record(start.getTimeInMillis(), 3000, 120, 300, 30));

        assertEquals(3000, r.getSteps());
        assertEquals(120, r.getCalories());
        // A distance field of 300 reads back as 30000, a factor of 100.
        assertEquals(30000, r.getDistance());
        assertEquals(30, r.getSustainMins());
        assertEquals("2024-05-06 07:08:00", r.getStartTime());

        Calendar old = Calendar.getInstance();
        old.set(2014, Calendar.JANUARY, 20, 12, 0, 0);
        // A start time in 2014 makes fromBytes return null instead of a record.
        assertNull(SportRecord.fromBytes(record(old.getTimeInMillis(), 10, 1, 1, 1)));
    }
}
