package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.cymetro.mondeerscale.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void durationsSplitIntoHoursMinutesSeconds() {
        assertArrayEquals(new int[]{1, 2, 5}, DateTimeUtils.splitTime(3725));
        assertArrayEquals(new int[]{25, 0, 0}, DateTimeUtils.splitTime(25 * 3600)); // no wrap at a day
    }

    @Test
    public void ageInYearsFromBirthdayAndBack() {
        // A member saved with an age gets a birthday that many years back, and shows that age again.
        assertEquals(30, DateTimeUtils.yearsBetween(DateTimeUtils.formatYearsAgo(30)));

        // A birthday later in the year has not come yet (the month counts, the day does not).
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.YEAR, -30);
        nextMonth.add(Calendar.MONTH, 1);
        String birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextMonth.getTime());
        assertEquals(29, DateTimeUtils.yearsBetween(birthday));

        assertNull(DateTimeUtils.parseDate("not a date", "yyyy-MM-dd"));
    }
}
