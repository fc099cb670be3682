package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Day summaries are flagged dirty when sport or sleep rows arrive and rebuilt from those rows. */
@RunWith(AppTestRunner.class)
public class DaySummaryStoreTest {

    @Rule
    public final SettingsFlow.OwnUser user = new SettingsFlow.OwnUser();

    private final Date day = DateTimeUtils.parseDate("2016-03-05", "yyyy-MM-dd");

    private static void sport(int hour, int steps, int calories, int distance, int minutes) {
        SportInfoDao.mergeSport(new SportRecord((byte) 0, (byte) 16, (byte) 3, (byte) 5, (byte) hour, (byte) 0,
                (byte) 0, steps, calories, distance, minutes, 0));
    }

    /** A sleep row as the server import (HessianThreadHelper) stores it. */
    private static void sleep(String time, int type) throws Exception {
        SleepInfo info = new SleepInfo(new JSONObject().put("startTime", time).put("type", type).put("uploadTime", 1L));
        SleepInfoTable.insertOrUpdate(info, App.getCurrentUserId());
    }

    @Test
    public void recalculationRebuildsFlaggedDaysFromSportAndSleepRows() throws Exception {
        sport(8, 100, 10, 70, 5);
        sport(9, 300, 30, 200, 10);
        // The sleep day of 03-05 runs from 03-04 16:00 to 03-05 16:00.
        sleep("2016-03-04 15:00:00", 2);
        sleep("2016-03-04 22:00:00", 0);
        sleep("2016-03-04 23:00:00", 2);
        sleep("2016-03-05 01:00:00", 1);
        sleep("2016-03-05 02:00:00", 2);
        sleep("2016-03-05 06:00:00", 1);
        sleep("2016-03-05 17:00:00", 2);
        DaySummaryStore.setSummaryFlags(day, true, true);

        DaySummaryStore.recalculateDaySummaries();
        DatabaseHelper.close(); // read back from the file, not from the session's cache

        List<DaySummary> summaries = DaySummaryStore.queryDaySummaries(-1, true);
        assertEquals(1, summaries.size());
        DaySummary summary = summaries.get(0);
        assertEquals(day, summary.getDate());
        assertEquals(300, summary.getSteps());
        assertEquals(30 + 10, summary.getCalorie().intValue());
        assertEquals(270, summary.getDistance().intValue());
        assertEquals(15 * 60, summary.getDuration());
        // 22:00 to 06:00 is 8 h asleep; each gap goes to the state in effect, the type of the
        // item that starts it: after a type-1 item light sleep (1 h) and awake time (1 h), after a
        // type-2 item deep sleep (2 h + 4 h).
        assertEquals(8 * 3600, summary.getTotalSleep());
        assertEquals(3600, summary.getLightSleep());
        assertEquals(6 * 3600, summary.getDeepSleep());
        assertEquals(3600, summary.getAwakeSleep());
        assertFalse(summary.getNeedUpdateSport());
        assertFalse(summary.getNeedUpdateSleep());

        // New rows change nothing until the day is flagged again.
        sport(10, 500, 50, 350, 4);
        DaySummaryStore.recalculateDaySummaries();
        assertEquals(300, DaySummaryStore.getDaySummary(day).getSteps());
        DaySummaryStore.setSummaryFlags(day, true, false);
        DaySummaryStore.recalculateDaySummaries();
        DaySummary again = DaySummaryStore.getDaySummary(day);
        assertEquals(500, again.getSteps());
        assertEquals(8 * 3600, again.getTotalSleep());
    }
}
