/*
 * Maps dates onto chart axes and builds the day, week and month series. Subclasses implement the
 * abstract label and unit methods with the static helpers here. buildSeries reads daily points
 * from a PointSource and inserts filler points so every day up to today is present. It then folds
 * the days into Monday-started weeks and first-of-month months, and hands the three lists to the
 * day, week and month PeriodSelector.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 数据轴转换 把日期对应到轴上的坐标
 */
public abstract class DateAxis {
    // 格式化日期标签
    public abstract String formatHeader(Date date);

    // 格式化日期标签
    public abstract String formatFooter(Date date);

    // 将两个日期之间的间隔转换为轴单位
    public abstract int countUnits(Date startDate, Date endDate);


    /**
     * 在两个日期之间补充空数据
     *
     * @param newerDate   补充范围的起始日期
     * @param olderDate   补充范围的结束日期
     * @param fillerIndex 补充数据在list中插入的下标
     */
    private static <T extends DataPoint2<T>> int fillDays(long newerDate, long olderDate, int fillerIndex,
                                                          List<T> list, DataPoint2.PointSource<T> dataSource) {
        // 生成呈日期下降的，比指定数据部分旧一天的数据
        // 也就是说，没有该日期最后一天的数据
        Calendar newerCal = DateTimeUtils.calendarOf(newerDate);
        Calendar olderCal = DateTimeUtils.calendarOf(olderDate);
        // Starting a day before olderDate and stopping at newerDate creates only the days strictly
        // between them, so neither existing point is duplicated.
        olderCal.add(Calendar.DAY_OF_YEAR, -1);

        // Each filler goes in at the same index and pushes the previous one right, so the run ends
        // oldest first: between the 3rd and the 6th, the 5th is inserted, then the 4th before it.
        while (olderCal.compareTo(newerCal) > 0) {
            T newItem = dataSource.createPoint(olderCal.getTime());
            if (fillerIndex >= list.size()) {
                list.add(newItem);
            } else {
                list.add(fillerIndex, newItem);
            }
            olderCal.add(Calendar.DAY_OF_YEAR, -1);
        }

        // Every path returns 0; buildSeries subtracts this plus one from its index so the loop
        // revisits the first inserted filler.
        return 0;
    }

    // 计算两个日期相差多少周
// 从周日到周六算一个周
     public static int weeksBetween(Date startDate, Date endDate) {
        // Get msec from each, and subtract.
        long start = startDate.getTime() - 86400000L;
        long end = endDate.getTime() - 86400000L;

         // Both ends are shifted back one day and then snapped to the Sunday starting that
         // Sunday-first week, whatever the locale, so a Sunday date counts with the six days
         // before it (the Monday-to-Sunday weeks of buildSeries).
         Calendar cal = Calendar.getInstance();
         cal.setFirstDayOfWeek(Calendar.SUNDAY);
         cal.setTimeInMillis(start);
         cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
         start = cal.getTimeInMillis();

         cal.setTimeInMillis(end);
         cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
         end = cal.getTimeInMillis();

        // Integer division by 7 days truncates: Monday the 3rd to Monday the 17th at the same time
        // snaps to Sunday the 2nd and Sunday the 16th, giving 2.
        return (int) ((end - start) / 604800000L);

    }

     public static String formatMonth(Date date) {
        Calendar mCalendar = Calendar.getInstance();
        int currentMonth = mCalendar.get(Calendar.MONTH);
        int currentYear = mCalendar.get(Calendar.YEAR);
        mCalendar.setTime(date);
        int lastYear = mCalendar.get(Calendar.YEAR);
        int lastMonth = mCalendar.get(Calendar.MONTH);
        String month;

        // Calendar.MONTH is zero-based, hence the +1; only the month is returned, zero-padded, so
        // March gives "03" and no year appears.
        if((lastMonth + 1) < 10){
            DecimalFormat decimalFormat = new DecimalFormat("00");
            month = decimalFormat.format((lastMonth + 1));
        } else {
            month = (lastMonth + 1)+"";
        }

        return month;

    }

     /**
      * Returns the formatted date, plus a second line with the Sunday that ends its week. In a
      * Sunday-first week (in every locale), Monday the 3rd plus one week is the 10th, which snaps
      * back to Sunday the 9th.
      */
     public static String formatWeekRange(Date date, String dateFormat) {
        long d1 = date.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        // 去掉小时分钟秒
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long d2 = cal.getTimeInMillis();
        // 本周的星期一
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        d2 = cal.getTimeInMillis();
        // 上一周
        cal.add(Calendar.WEEK_OF_MONTH, -1);
        d2 = cal.getTimeInMillis();

        cal.setTimeInMillis(d1);
        int dayOfWeekStart = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so only a Sunday takes this branch and
        // is shown on one line, since it already ends its week.
        if(dayOfWeekStart < 2 || dayOfWeekStart > 7) {
            return DateTimeUtils.formatMillis(d1, dateFormat);
        }

        // 周一到周六时，再显示该周结束的周日
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        d2 = cal.getTimeInMillis();
        return DateTimeUtils.formatMillis(d1, dateFormat) + "\n" + DateTimeUtils.formatMillis(d2, dateFormat);
    }

     public static String formatDay(Date date, String dateFormat, boolean removeYear) {
        long dateInMillis = date.getTime();
        long diff = System.currentTimeMillis() - dateInMillis;
        int days = (int)(diff / 86400000L);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMillis);

        return DateTimeUtils.formatMillis(dateInMillis, dateFormat);
    }

    /**
     * The PointSource list must be mutable and ordered oldest first: fillers are inserted into it
     * in place, the gap test compares each date with the one before it, and that same list is what
     * the day selector receives.
     */
    public static <T extends DataPoint2<T>> void buildSeries(PeriodSelector<T> day,
                                                             PeriodSelector<T> week,
                                                             PeriodSelector<T> month,
                                                             DataPoint2.PointSource<T> dataSource) {
        long timeBegin = System.currentTimeMillis();
        List<T> daySummaryList = dataSource.getPoints();

        // An empty source gets a point for today, so there is always at least one day.
        if(daySummaryList.size() == 0) {
            daySummaryList.add(dataSource.createPoint(DateTimeUtils.getToday()));
        }

        List<T> weekSummaryList = new ArrayList<T>();
        List<T> monthSummaryList = new ArrayList<T>();

        Logger.printAlways("读取到的数据：", daySummaryList.toString());

        T currentWeek = null;
        T currentMonth = null;
        long previousDate = 0;

        for (int i = 0; i < daySummaryList.size(); i++) {
            T item = daySummaryList.get(i);
            long thisDate = item.getDate().getTime();

            // 如果前一天不是一天的话，补上假日期
            if(previousDate != 0 && (thisDate - previousDate) / 86400000L > 1) {
                // A gap counts only at two or more whole days, e.g. the 3rd then the 5th. After
                // filling, i drops by one so the increment from continue lands on the same index,
                // now holding the first filler, which is then processed like a stored point.
                i -= fillDays(previousDate, thisDate, i, daySummaryList, dataSource) + 1;
                continue;
            }
            if (i == daySummaryList.size() - 1) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_YEAR, 1);

                // fillDays stops one day short of tomorrow's midnight, so the days after the last
                // point through today are appended and visited by later passes; if the last point
                // is already today, nothing is added.
                fillDays(thisDate, cal.getTimeInMillis(), i + 1, daySummaryList, dataSource);
            }

            Calendar thisCal = Calendar.getInstance();
            thisCal.setTimeInMillis(thisDate);
            int dayOfWeek = thisCal.get(Calendar.DAY_OF_WEEK);
            int dayOfMonth = thisCal.get(Calendar.DAY_OF_MONTH);

            // The first point opens both groups, so a series starting mid-week or mid-month begins
            // with a partial group; other days merge into the open group.
            if (currentWeek == null || dayOfWeek == Calendar.MONDAY) {
                currentWeek = item.newGroup();
                weekSummaryList.add(currentWeek);
            } else {
                currentWeek.merge(item);
            }
            if (currentMonth == null || dayOfMonth == 1) {
                currentMonth = item.newGroup();
                monthSummaryList.add(currentMonth);
            } else {
                currentMonth.merge(item);
            }

            previousDate = thisDate;
        }

        day.setItems(daySummaryList);
        week.setItems(weekSummaryList);
        month.setItems(monthSummaryList);

        Logger.printAlways("生成日/周/月数据耗时：", DateTimeUtils.formatElapsedSince(timeBegin));
    }

    /**
     * Dates only
     */
    public static boolean isBetween(Date candidate, Date min, Date max) {
        long candidateTime = candidate.getTime();
        // Both bounds are inclusive, and the full millisecond times are compared, not just the
        // days.
        return candidateTime >= min.getTime() && candidateTime <= max
                .getTime();
    }

    public static int daysBetween(Date d1, Date d2) {
        // Get msec from each, and subtract.
        long diff = d2.getTime() - d1.getTime();
        // Truncates whole 24-hour spans toward zero: 36 hours gives 1, and a d2 before d1 gives a
        // negative count.
        return (int) (diff / 86400000L);
    }

    public static int monthsBetween(Date startDate, Date endDate) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(startDate);
        // Each date becomes year*12 + month, so the day is ignored: January 31 to February 1 gives
        // 1.
        int start = c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH);

        c1.setTime(endDate);
        int end = c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH);

        return end - start;
    }
}
