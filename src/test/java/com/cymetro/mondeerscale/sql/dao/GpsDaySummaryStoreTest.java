/*
 * Tests that the GPS summary of a flagged day is rebuilt from that day's stored sport sections.
 * finishRun saves a section and flags its day, the way a stopped run does.
 * recalculateGpsDaySummaries then sums each flagged day, and the result is read back after the
 * database is closed. A section on another, unflagged day and a second save of the same sportId
 * must not be counted.
 */
package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** GPS workouts are stored as sections; the flagged day's totals are summed from them. */
@RunWith(AppTestRunner.class)
public class GpsDaySummaryStoreTest {

    @Rule
    public final SettingsFlow.OwnUser user = new SettingsFlow.OwnUser();

    /** What GpsSportFragment does when a run stops. */
    private static void finishRun(String sportId, double distance, int seconds, double calorie, int type) {
        long start = System.currentTimeMillis(); // the run's section ends now, on the same day
        SportSectionDao.saveSection(GpsPointStore.buildGpsRecord(sportId, distance, seconds, calorie,
                DateTimeUtils.formatDateTime(start), type, 5000));
        // The day is flagged by its start-of-day time so that recalculation picks it up.
        GpsDaySummaryStore.setSportFlag(DateTimeUtils.startOfDay(start), true);
    }

    @Test
    public void recalculationSumsTheDaysSections() {
        Date today = DateTimeUtils.getToday();
        finishRun("run-1", 1234.9, 600, 55.9, 1);
        finishRun("run-2", 1000, 300, 40, 2);
        finishRun("run-2", 1000, 300, 40, 2); // saved twice: one section per sportId
        // The summary's date equals today, so today is a day start and this time falls on the
        // previous day. That day was never flagged, so the section must not be summed.
        String yesterday = DateTimeUtils.formatDateTime(today.getTime() - 3600 * 1000L);
        SportSectionDao.saveSection(new GpsRecord(App.getCurrentUserId(), "run-0", yesterday, yesterday,
                3, 70, 0, 5000, 1800, "0"));

        // Builds summaries only for flagged days, so exactly one is expected.
        GpsDaySummaryStore.recalculateGpsDaySummaries();
        DatabaseHelper.close(); // read back from the file, not from the session's cache

        List<GpsDaySummary> summaries = GpsDaySummaryStore.queryGpsDaySummaries(-1);
        assertEquals(1, summaries.size());
        GpsDaySummary summary = summaries.get(0);
        assertEquals(today, summary.getDate());
        // The totals are cut, not rounded: 1234.9 + 1000 = 2234.9 gives 2234, and 55.9 + 40 = 95.9
        // gives 95. The duplicate run-2 counts once.
        assertEquals(1234 + 1000, summary.getDistance().intValue());
        assertEquals(55 + 40, summary.getCalorie().intValue());
        // 600 + 300 seconds, stored as milliseconds.
        assertEquals(900 * 1000, summary.getDuration());
        // The average is distance per hour: 2234 m over 900 s gives 2234 * 3600 / 900 = 8936.
        assertEquals(2234 * 3600 / 900, summary.getAvgDistance());
        // Recalculation clears the day's flag.
        assertFalse(summary.getNeedUpdateSport());
    }
}
