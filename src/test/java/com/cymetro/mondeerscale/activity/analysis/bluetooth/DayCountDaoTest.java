package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Scale readings of the current member are averaged per day and per month for the charts. */
@RunWith(AppTestRunner.class)
public class DayCountDaoTest {

    private static final long HOUR = 3600 * 1000L;

    @Before
    public void loginWithOnlyTheVisitor() {
        // A fresh login has no members yet, so the current member is the visitor (type 1, id 0).
        // The weight and count tables are not per login and DatabaseHelper keeps one file for the
        // whole run, so they are emptied with the app's own deletes.
        SettingsStore.getInstance().clearLoginInfo();
        SettingsStore.getInstance().setLoginUserId("26001");
        WeightDao.clearAll();
        new DayCountDao().deleteByUser(1, 0);
        new MonthCountDao().deleteByUser(1, 0);
    }

    @After
    public void logoutAndClose() {
        SettingsStore.getInstance().clearLoginInfo(); // later tests expect nobody logged in
        WeightDao.clearAll(); // and no readings waiting to be claimed
        DatabaseHelper.close();
    }

    private static BodyFatRecord reading(int userId, double weight, double fat, long time, int flag) {
        return new BodyFatRecord(0, 0, 0, userId, 1, weight, fat, 55, 3, 40, 8, 1500, 21, time, 0, flag);
    }

    @Test
    public void readingsAreAveragedPerDayAndPerMonth() {
        assertTrue(MemberStore.getCurrent().isVisitor());
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimeUtils.getToday());
        c.add(Calendar.MONTH, -2);
        c.set(Calendar.DAY_OF_MONTH, 10);
        long day = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 25);
        long laterDay = c.getTimeInMillis();
        long today = DateTimeUtils.getToday().getTime();

        assertTrue(WeightDao.insertIfAbsent(reading(0, 60, 20, day + 8 * HOUR, 0)));
        assertFalse(WeightDao.insertIfAbsent(reading(0, 60, 20, day + 8 * HOUR, 0))); // same reading again
        assertTrue(WeightDao.insertIfAbsent(reading(0, 62, 0, day + 9 * HOUR, 0)));   // no fat measured
        // One reading that two members could own: the visitor claims it, the other copy goes.
        WeightDao.insertIfAbsent(reading(0, 61, 24, day + 10 * HOUR, 1));
        WeightDao.insertIfAbsent(reading(7, 61, 24, day + 10 * HOUR, 1));
        BodyFatRecord claimed = WeightDao.resetAndFind(day + 10 * HOUR, 61, 1, 0);
        assertEquals(0, claimed.flag);
        assertTrue(WeightDao.listByTimeAndWeight(day + 10 * HOUR, 61).isEmpty());
        // Left out: a reading nobody claimed yet, and another member's reading.
        WeightDao.insertIfAbsent(reading(0, 90, 30, day + 11 * HOUR, 1));
        WeightDao.insertIfAbsent(reading(7, 80, 30, day + 12 * HOUR, 0));
        assertEquals(1, WeightDao.countPendingTimes());
        WeightDao.insertIfAbsent(reading(0, 57, 0, laterDay + 12 * HOUR, 0));
        WeightDao.insertIfAbsent(reading(0, 70, 30, today, 0));

        DayCountDao days = new DayCountDao();
        days.recountPending();
        List<DayCount> history = days.queryHistory();
        assertEquals(3, history.size());
        assertEquals(day, history.get(0).getTime());
        assertEquals(61, history.get(0).getWeight(), 1e-9);
        assertEquals(22, history.get(0).getFat(), 1e-9);
        assertEquals(1, history.get(0).getIsCount().intValue());
        assertEquals(57, history.get(1).getWeight(), 1e-9);
        assertEquals(70, history.get(2).getWeight(), 1e-9);
        assertEquals(0, history.get(2).getIsCount().intValue()); // today stays open
        assertEquals(1, days.queryUncounted().size());

        MonthCountDao months = new MonthCountDao();
        months.recountPending();
        List<MonthCount> monthHistory = months.queryHistory();
        assertEquals(2, monthHistory.size());
        assertEquals((60 + 62 + 61 + 57) / 4.0, monthHistory.get(0).getWeight(), 1e-9);
        assertEquals(22, monthHistory.get(0).getFat(), 1e-9);
        assertEquals(1, monthHistory.get(0).getIsCount().intValue());
        assertEquals(70, monthHistory.get(1).getWeight(), 1e-9);
        assertEquals(0, monthHistory.get(1).getIsCount().intValue());
    }
}
