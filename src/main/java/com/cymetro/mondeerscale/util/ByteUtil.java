package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SportRecord;

import java.util.Calendar;
import java.util.List;

/**
 * Dates the way the device writes them: year since 2000, month 1-12, day, hour, minute, second.
 */
public class ByteUtil {

    public static byte[] getCurrentTimeBytes() {
        Calendar c = Calendar.getInstance();
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    /** Today; only the first three bytes (year, month, day) are meant. */
    public static byte[] getTodayDate() {
        return getCurrentTimeBytes();
    }

    public static byte[] currentDateBytes() {
        return getTodayDate();
    }

    /**
     * flags[i] becomes bit i (flags[0] is the lowest bit).
     */
    public static byte packBits(boolean[] flags) {
        int b = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) b |= 1 << i;
        }
        return (byte) b;
    }

    /** The day's sport records, one per bar. */
    public static List<SportRecord> toSportRecords(DayData dayData) {
        return dayData.getRecords();
    }
}
