package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Wristband steps arrive as running totals; loadDay turns the stored day into per-slot steps. */
@RunWith(AppTestRunner.class)
public class SportInfoDaoTest {

    @Rule
    public final SettingsFlow.OwnUser user = new SettingsFlow.OwnUser();

    /** A band record of 2016-03-05 at the given hour, as BleManager hands it to mergeSport. */
    private static SportRecord band(int day, int hour, int steps, int calories, int distance, int minutes) {
        return new SportRecord((byte) 0, (byte) 16, (byte) 3, (byte) day, (byte) hour, (byte) 0, (byte) 0,
                steps, calories, distance, minutes, 0);
    }

    @Test
    public void loadDayTurnsRunningTotalsIntoSteps() {
        SportInfoDao.mergeSport(band(4, 23, 900, 90, 700, 9));
        SportInfoDao.mergeSport(band(5, 8, 100, 10, 70, 5));
        SportInfoDao.mergeSport(band(5, 9, 250, 25, 180, 6));
        SportInfoDao.mergeSport(band(5, 10, 400, 40, 300, 7));
        SportInfoDao.mergeSport(band(6, 0, 50, 5, 40, 1));
        // The band sends the 09:00 slot again with a lower total: the stored total is kept and,
        // the steps being equal, the minutes are not added.
        SportInfoDao.mergeSport(band(5, 9, 200, 25, 180, 3));

        DayData day = SportInfoDao.loadDay((byte) 16, (byte) 3, (byte) 5);

        assertEquals(3, day.getRecords().size());
        assertEquals(100, day.getRecords().get(0).getSteps());
        assertEquals(150, day.getRecords().get(1).getSteps());
        assertEquals(150, day.getRecords().get(2).getSteps());
        assertEquals(400, day.getSteps());
        assertEquals((5 + 3 + 7) * 60, day.getSportTime());
        assertEquals("2016-03-05 08:00:00", day.getTimeText());
        assertEquals(250, SportInfoDao.findSport("2016-03-05 09:00:00").getSteps());
    }

    @Test
    public void loadDayDropsRowsBeforeACounterResetAndFlagsTheDay() {
        SportInfoDao.mergeSport(band(5, 7, 0, 0, 0, 0));
        SportInfoDao.mergeSport(band(5, 8, 100, 10, 70, 5));
        SportInfoDao.mergeSport(band(5, 9, 250, 25, 180, 5));
        SportInfoDao.mergeSport(band(5, 10, 250, 25, 180, 0));
        SportInfoDao.mergeSport(band(5, 11, 80, 8, 60, 4));
        SportInfoDao.mergeSport(band(5, 12, 120, 12, 90, 2));

        DayData day = SportInfoDao.loadDay((byte) 16, (byte) 3, (byte) 5);

        // Everything up to the drop from 250 to 80 is deleted; [80, 120] remain as [80, 40].
        assertEquals(2, day.getRecords().size());
        assertEquals(80, day.getRecords().get(0).getSteps());
        assertEquals(40, day.getRecords().get(1).getSteps());
        assertNull(SportInfoDao.findSport("2016-03-05 07:00:00"));
        assertNull(SportInfoDao.findSport("2016-03-05 10:00:00"));
        assertNotNull(SportInfoDao.findSport("2016-03-05 11:00:00"));
        // The changed day is marked for its summary to be rebuilt.
        assertTrue(DaySummaryStore.getDaySummary(DateTimeUtils.parseDate("2016-03-05", "yyyy-MM-dd"))
                .getNeedUpdateSport());

        DayData empty = SportInfoDao.loadDay((byte) 16, (byte) 3, (byte) 7);
        assertFalse(empty.hasData());
        assertEquals(0, empty.getSteps());
    }
}
