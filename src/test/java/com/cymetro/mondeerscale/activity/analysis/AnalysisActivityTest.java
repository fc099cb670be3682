/*
 * Robolectric tests drive the analysis chart from two entry points: GPS runs opened from the GPS
 * tab's chart button, and wristband sport and sleep records opened from today's sport screen.
 * Records are written straight through the DAOs and flagged in the day summaries, dated by
 * counting back from the real today. The expected week and month totals are then worked out at run
 * time against this week's Monday and this month. waitFor polls a bar adapter until it reaches a
 * count, and cell reads a data grid entry as text.
 */
package com.cymetro.mondeerscale.activity.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.devsport.TodaySportActivity;
import com.cymetro.mondeerscale.activity.gps.GpsRun;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AnalysisActivityTest {

    /**
     * Runs after every test, whatever its result, so no test leaves the shared database open for
     * the next one.
     */
    @After
    public void closeDatabase() {
        DatabaseHelper.close();
    }

    /** A GPS run of this many metres and seconds, ended daysAgo days before today, as a stopped run saves it. */
    static Calendar saveRun(int daysAgo, int metres, int seconds) {
        // The time is set to 00:01 so the run's start and end stay inside the counted-back day,
        // whatever time the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 1);
        String time = DateTimeUtils.formatDateTime(day.getTime());
        // The second argument joins the user id, the day's time and the distance, so the two runs
        // saved today (1000 m and 500 m) do not share it. Start and end time are the same string.
        SportSectionDao.saveSection(new GpsRecord(App.getCurrentUserId(), App.getCurrentUserId() + day.getTimeInMillis() + metres,
                time, time, 1, metres * 60, 0, metres, seconds, "5000"));
        // Marks the run's day, keyed by its midnight, in the GPS day summaries. Without the flag
        // the chart has no record that the day holds a run.
        GpsDaySummaryStore.setSportFlag(DateTimeUtils.startOfDay(day.getTimeInMillis()), true);
        return day;
    }

    /**
     * Polls up to 200 times, idling GpsRun and sleeping 20 ms each round, so it waits about 4 s
     * before the final assertion reports the count it actually found. This lets rows that arrive
     * after setup reach the adapter.
     */
    static void waitFor(Adapter adapter, int count) {
        for (int i = 0; i < 200 && adapter.getCount() != count; i++) {
            GpsRun.idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, because the helper cannot declare the
                // checked exception.
                throw new AssertionError(e);
            }
        }
        assertEquals(count, adapter.getCount());
    }

    /**
     * Builds a fresh view for the grid position, passing no recycled view, and casts it to
     * TextView, so each grid entry must be a TextView.
     */
    private static String cell(AnalysisActivity a, int position) {
        GridView grid = a.findViewById(R.id.gv_show_data);
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    private static String title(AnalysisActivity a) {
        return ((TextView) a.findViewById(R.id.titleView)).getText().toString();
    }

    /**
     * Two decimals in the default locale, for example 1500 becomes "1.50". Assertions check that a
     * cell contains this text.
     */
    private static String km(int metres) {
        return String.format("%.2f", metres / 1000.0);
    }

    /**
     * The GPS tab's chart button opens the GPS record chart, with a bar for every day from
     * the first run to today, and week and month groups starting on Mondays and on the 1st; a
     * wristband sync in progress shows its percent.
     */
    @Test
    public void gpsChartByDayWeekMonthAndSyncProgress() {
        GpsRun run = GpsRun.openGpsTab(5000);
        // The oldest run is 40 days back, so the day chart has 41 bars, one for each day from then
        // to today.
        Calendar first = saveRun(40, 7000, 2400);
        saveRun(2, 3000, 900);
        saveRun(1, 2000, 600);
        saveRun(0, 1000, 300);
        // Today has two runs: 1000 + 500 = 1500 m and 300 + 200 = 500 s, which are the figures the
        // day cells show.
        saveRun(0, 500, 200);

        run.view(R.id.ib_right).performClick();
        // Robolectric only records the started intent, so the test builds the chart activity from
        // it by hand.
        Intent intent = shadowOf(run.main).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), intent.getComponent().getClassName());
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        Adapter bars = ((android.widget.Gallery) analysis.findViewById(R.id.gallery)).getAdapter();

        waitFor(bars, 41);
        GridView grid = analysis.findViewById(R.id.gv_show_data);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(cell(analysis, 0), cell(analysis, 0).contains(km(1500)));
        assertEquals("Pace: 5min/km", cell(analysis, 1)); // 500 s over 1.5 km: 5 min 33 s per km
        // 500.0 s is the sum of today's two runs.
        assertEquals("Duration: 500.0 s", cell(analysis, 2));
        // The GPS chart hides the sport and sleep switch, which the wristband chart uses.
        assertEquals(View.GONE, analysis.findViewById(R.id.ib_switch_sport_sleep).getVisibility());

        // Steps back from today at noon until it reaches Monday. If today is Monday, it stays on
        // today.
        Calendar monday = daysAgo(0);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_YEAR, -1);
        // Today's 1500 m, plus 2000 m from yesterday and 3000 m from two days ago, each counted
        // only if it falls on or after this Monday. For example, on a Tuesday the total is 1500 +
        // 2000 = 3500 m. The 40-day-old run can never fall in this week.
        int week = 1500 + (daysAgo(1).before(monday) ? 0 : 2000) + (daysAgo(2).before(monday) ? 0 : 3000);
        // The first click on the left icon shows weeks, and the second click shows months.
        analysis.findViewById(R.id.ib_left_ico).performClick();
        assertTrue(cell(analysis, 0) + " vs " + km(week), cell(analysis, 0).contains(km(week)));

        // The run 40 days back always lies in an earlier month, since no month has more than 31
        // days. Only yesterday and the day before can join today's 1500 m.
        int month = 1500 + (sameMonth(daysAgo(1)) ? 2000 : 0) + (sameMonth(daysAgo(2)) ? 3000 : 0);
        analysis.findViewById(R.id.ib_left_ico).performClick();
        assertTrue(cell(analysis, 0) + " vs " + km(month), cell(analysis, 0).contains(km(month)));
        // There is one month bar for each calendar month from the first run's month to this one.
        assertEquals(monthsSince(first) + 1, bars.getCount());

        // the wristband sends the blocks still to come: 3 of 4 left is 25 %, -1 ends the sync
        App.getInstance().sendBroadcast(new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK").putExtra("type", 0).putExtra("result", 3));
        GpsRun.idle(0);
        // After the 3-of-4 message the loading bar is shown before the sync ends.
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.loading_ll).getVisibility());
        assertEquals(25, ((ProgressBar) analysis.findViewById(R.id.pro_bar)).getProgress());
        assertTrue(((TextView) analysis.findViewById(R.id.loading_textView)).getText().toString().endsWith("25%"));
        App.getInstance().sendBroadcast(new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK").putExtra("type", 0).putExtra("result", -1));
        GpsRun.idle(2);
        // After the -1 message and a further idle, the loading layout is hidden.
        assertEquals(View.GONE, analysis.findViewById(R.id.loading_ll).getVisibility());
    }

    /** A wristband sport record of the given running step total, as a sync stores and flags it. */
    private static void saveBandSport(int daysAgo, int hour, int steps, int metres) {
        Calendar day = daysAgo(daysAgo);
        // The year is stored as a byte offset from 2000, and the month is shifted by one because
        // Calendar months start at 0.
        SportRecord record = new SportRecord((byte) 0, (byte) (day.get(Calendar.YEAR) - 2000), (byte) (day.get(Calendar.MONTH) + 1),
                (byte) day.get(Calendar.DAY_OF_MONTH), (byte) hour, (byte) 0, (byte) 0, steps, metres * 50, metres, 30, 0);
        SportInfoDao.insertSport(record);
        // Flags the record's day with the first flag set. The sleep rows below set the second flag
        // instead.
        DaySummaryStore.setSummaryFlags(DateTimeUtils.parseDayStart(record.getStartTime()), true, false);
    }

    /**
     * Wristband data: today's sport screen leads to the sport chart, whose day bar sums the
     * day's synced step records, with the pace per km, the stride in m and the percent of the
     * sleep goal; the switch button turns it into the sleep chart and back.
     */
    @Test
    public void bandChartSwitchesSportAndSleep() throws Exception {
        GpsRun run = GpsRun.openMain(2, 5000);
        // The sport records span from 3 days back to today, so the chart opens with 4 bars.
        // Today's distance is 2000 + 1500 = 3500 m.
        saveBandSport(3, 9, 800, 600);
        saveBandSport(0, 8, 3000, 2000);
        saveBandSport(0, 12, 5000, 1500);
        // Last night: asleep at 22:00, deep sleep to 23:00, light sleep to 04:30, 6 h 30 min of
        // the default 8 h goal.
        Calendar night = daysAgo(1);
        night.set(Calendar.HOUR_OF_DAY, 22);
        night.set(Calendar.MINUTE, 0);
        // Each row adds its minutes to the running time and stores a sleep state starting there:
        // type 0 at 22:00, type 2 at 23:00 (after 60 minutes) and type 1 at 04:30 (after another
        // 330).
        for (int[] row : new int[][] {{0, 0}, {60, 2}, {330, 1}}) {
            night.add(Calendar.MINUTE, row[0]);
            SleepInfoTable.insertOrUpdate(new SleepInfo(new JSONObject().put("startTime", DateTimeUtils.formatDateTime(night.getTime()))
                    .put("type", row[1]).put("uploadTime", 1L)), App.getCurrentUserId());
        }
        // By now night is 04:30 today, so the sleep flag lands on today's midnight, the day the
        // sleep ends.
        DaySummaryStore.setSummaryFlags(DateTimeUtils.startOfDay(night.getTimeInMillis()), false, true);

        run.view(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        Intent today = shadowOf(run.main).getNextStartedActivity();
        TodaySportActivity sport = Robolectric.buildActivity(TodaySportActivity.class, today).setup().get();
        // Today's sport screen's left icon is what opens the chart.
        sport.findViewById(R.id.ib_left_ico).performClick();
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class,
                shadowOf(sport).getNextStartedActivity()).setup().get();
        Adapter bars = ((android.widget.Gallery) analysis.findViewById(R.id.gallery)).getAdapter();
        waitFor(bars, 4);

        GridView grid = analysis.findViewById(R.id.gv_show_data);
        // The sport view shows five cells, and the sleep view below shows three.
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(cell(analysis, 0), cell(analysis, 0).contains(km(3500)));
        assertTrue(cell(analysis, 1), cell(analysis, 1).contains("5000"));
        assertEquals("Pace: 17min/km", cell(analysis, 2)); // 3.5 km in 60 min: 17 min 8 s per km
        assertEquals("Stride: 0.7 m", cell(analysis, 3));
        assertEquals(App.getInstance().getString(R.string.wanka_175), title(analysis));

        analysis.findViewById(R.id.ib_switch_sport_sleep).performClick();
        assertEquals(App.getInstance().getString(R.string.wanka_176), title(analysis));
        assertEquals(3, grid.getAdapter().getCount());
        // 390 of the goal's 480 minutes is 81.25 %, shown as 81.
        assertEquals("Sleep goal: 81", cell(analysis, 1));
        analysis.findViewById(R.id.ib_switch_sport_sleep).performClick();
        assertEquals(5, grid.getAdapter().getCount());

        // The day page of an earlier day still shows that day after a sync.
        TodaySportActivity earlier = Robolectric.buildActivity(TodaySportActivity.class, new Intent().putExtra("date",
                DateTimeUtils.formatDate(daysAgo(3).getTime(), App.getInstance().getString(R.string.date_format)))).setup().get();
        App.getInstance().sendBroadcast(new Intent("ACTION_SPORT_DATA_CHANGED"));
        GpsRun.idle(1);
        // After the data-changed broadcast the page still shows that day's 800 steps, not today's.
        assertEquals("800", ((TextView) earlier.findViewById(R.id.tv_today_sport_steps)).getText().toString());
    }

    /**
     * Noon keeps comparisons with the noon-set Monday to whole days: a day that is Monday compares
     * equal, not before.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    /**
     * Only the month field is compared, which is enough for dates less than a year back. December
     * against January gives 11 and 0, so they still differ.
     */
    private static boolean sameMonth(Calendar c) {
        return c.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * Counts calendar months between the two dates. For example, November of last year to January
     * is 12 + 0 - 10 = 2.
     */
    private static int monthsSince(Calendar c) {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) - c.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - c.get(Calendar.MONTH);
    }
}
