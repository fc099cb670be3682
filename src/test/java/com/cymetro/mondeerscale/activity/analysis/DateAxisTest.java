/*
 * Tests DateAxis on fixed 2026 dates around a Monday. One test builds day, week and month tables
 * from a three-point source and checks the gaps filled to today, the group sums and how the
 * selection moves on reload. The other checks the week and month arithmetic and week labels under
 * two locales. Sizes that reach today come from DateTimeUtils.getToday at run time. The default
 * locale is saved when the test object is built and restored after each test.
 */
package com.cymetro.mondeerscale.activity.analysis;

import static org.junit.Assert.assertEquals;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DateAxisTest {
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * clear() drops the current time of day, so the date is at midnight. The month is passed
     * 1-based and shifted to Calendar's 0-based month.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTime();
    }

    private static GpsDaySummary point(Date date, int metres) {
        GpsDaySummary p = GpsDaySummaryStore.newGpsDaySummary(date);
        p.setDistance(metres);
        return p;
    }

    /**
     * Missing days are filled in up to today; weeks group from Monday and months from the 1st,
     * the first point opening both; the selection keeps its distance from the end.
     */
    @Test
    public void seriesFillsDaysAndGroupsWeeksAndMonths() {
        final List<GpsDaySummary> points = new ArrayList<>(Arrays.asList(
                point(day(2026, 1, 30), 100),      // Friday
                point(day(2026, 2, 1), 200),       // Sunday
                point(day(2026, 2, 2), 400)));     // Monday
        DayGpsTable days = new DayGpsTable();
        WeekGpsTable weeks = new WeekGpsTable();
        MonthGpsTable months = new MonthGpsTable();
        // The source hands over the three points as they are. clear does nothing, and createPoint
        // makes the empty summaries used for missing days.
        DateAxis.buildSeries(days, weeks, months, new DataPoint2.PointSource<GpsDaySummary>() {
            public void clear() {
            }

            public List<GpsDaySummary> getPoints() {
                return points;
            }

            public GpsDaySummary createPoint(Date date) {
                return GpsDaySummaryStore.newGpsDaySummary(date);
            }
        });

        Date today = com.cymetro.mondeerscale.util.DateTimeUtils.getToday();
        assertEquals(DateAxis.daysBetween(day(2026, 1, 30), today) + 1, days.getItems().size());
        // 31 January has no point, so it is filled with a zero-distance day.
        assertEquals(day(2026, 1, 31), days.getItems().get(1).getDate());
        assertEquals(0, (int) days.getItems().get(1).getDistance());
        assertEquals(today, days.getItems().get(days.getItems().size() - 1).getDate());

        // The first week holds Friday's 100 m and Sunday's 200 m, which is 300 m. Monday 2
        // February opens the next week with 400 m.
        assertEquals(300, (int) weeks.getItems().get(0).getDistance());
        assertEquals(day(2026, 2, 2), weeks.getItems().get(1).getDate());
        assertEquals(400, (int) weeks.getItems().get(1).getDistance());
        assertEquals(100, (int) months.getItems().get(0).getDistance());
        // January holds 100 m, and February holds 200 + 400 = 600 m.
        assertEquals(600, (int) months.getItems().get(1).getDistance());
        assertEquals(DateAxis.monthsBetween(day(2026, 1, 30), today) + 1, months.getItems().size());

        // the selected bar is today's; a reload with one more day keeps it one from the end
        assertEquals(days.getItems().size() - 1, days.getSelectedIndex());
        days.setSelectedIndex(days.getItems().size() - 2);
        List<GpsDaySummary> more = new ArrayList<>(days.getItems());
        more.add(point(today, 0));
        days.setItems(more);
        // The old selection was the second-last item, one from the end. After one item is added,
        // it moves up by one so it is still one from the end.
        assertEquals(more.size() - 2, days.getSelectedIndex());
    }

    /** A week runs Monday to Sunday, for bar positions and labels alike, whatever the locale. */
    @Test
    public void weeksRunMondayToSundayInEveryLocale() {
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
            Locale.setDefault(locale);
            String l = locale.toString();
            // Sunday 8 February still belongs to the week of 2 February, and Monday the 9th starts
            // the next one, even in Locale.US, where calendar weeks start on Sunday.
            assertEquals(l, 0, DateAxis.weeksBetween(day(2026, 2, 2), day(2026, 2, 3)));
            assertEquals(l, 0, DateAxis.weeksBetween(day(2026, 2, 2), day(2026, 2, 8)));
            assertEquals(l, 1, DateAxis.weeksBetween(day(2026, 2, 8), day(2026, 2, 9)));
            assertEquals(l, 1, DateAxis.weeksBetween(day(2026, 1, 30), day(2026, 2, 2)));
            assertEquals(l, "02/02\n08/02", DateAxis.formatWeekRange(day(2026, 2, 2), "dd/MM"));
            // The range label shows the week's start and its Sunday on two lines. For a Sunday the
            // two dates coincide, so only one is shown.
            assertEquals(l, "08/02", DateAxis.formatWeekRange(day(2026, 2, 8), "dd/MM"));
        }
        // Calendar months are counted rather than elapsed time: one day across a month boundary
        // counts as 1, and 1 December to 31 January also counts as 1.
        assertEquals(1, DateAxis.monthsBetween(day(2026, 1, 31), day(2026, 2, 1)));
        assertEquals(1, DateAxis.monthsBetween(day(2025, 12, 1), day(2026, 1, 31)));
    }
}
