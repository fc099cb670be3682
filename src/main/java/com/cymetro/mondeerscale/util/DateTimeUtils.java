/*
 * Date and time helpers built on Calendar, with a new SimpleDateFormat and DateFormats.LOCALE for
 * each format or parse. Every formatting path ends in formatDate(Date, String), and every parsing
 * path ends in parseDate, which returns null for an unparseable string. formatElapsed and
 * formatDuration share the lazily loaded unitStrings with timeUnitFactors to render a span level
 * by level. Start-of-day and start-of-month helpers zero the time fields in the device's default
 * time zone.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.ByteCodec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Divisors between successive duration levels: millis to seconds, seconds to minutes, minutes
     * to hours, hours to days. Entry i of unitStrings labels the amount at level i.
     */
    private static int[] timeUnitFactors = {1000, 60, 60, 24};
    /**
     * Loaded from R.array.unit_strs on first use by formatDuration or formatElapsed.
     */
    private static String[] unitStrings;

    public static String formatNow() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String formatNow(String format) {
        return formatDate(new Date(), format);
    }

    public static String formatDate(int year, int month, int day, String format) {
        return formatDate(toDate(year, month, day), format);
    }

    /**
     * 格式化相对时间
     *
     * @param timestamp 时间戳
     * @return 格式化后的相对时间字符串
     */
    public static String formatRelative(long timestamp) {
        String content = null;
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        // Rules, checked in order: another year gives yyyy-MM-dd HH:mm and another week MM-dd
        // HH:mm. The same day gives HH:mm, yesterday within this week gives the yesterday string
        // plus HH:mm, and any other day of this week the weekday plus HH:mm. Yesterday is only
        // tested inside the same week, so a yesterday in the previous week shows as MM-dd HH:mm.
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // 判断是否是同一周
            if (date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {//同一周内
                // 同一天
                if (date.get(Calendar.DAY_OF_WEEK) == now.get(Calendar.DAY_OF_WEEK)) {
                    content = formatMillis(timestamp, "HH:mm");
                } else {
                    // 判断是否是昨天
                    now.add(Calendar.DAY_OF_YEAR, -1);
                    if (date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                        content = App.getInstance().getString(R.string.zuotian) + " " + formatMillis(
                                timestamp, "HH:mm");
                    } else {
                        // 本周内
                        content = formatMillis(timestamp, "E HH:mm");
                    }
                }
            } else {// 不是同一周内
                // 如果是一年内，只显示月日时分
                content = formatMillis(timestamp, "MM-dd HH:mm");
            }
        } else {// 不在同一年
            content = formatMillis(timestamp, "yyyy-MM-dd HH:mm");
        }
        return content;
    }

    private static String formatDuration(long millis, int from, int to) {
        if (unitStrings == null) {
            unitStrings = App.getInstance().getResources().getStringArray(R.array.unit_strs);
        }
        String dur;
        // A zero remainder above level 0 renders as nothing, so leading zero units are dropped;
        // only a zero total prints "0" with the level-0 unit.
        if (millis == 0) {
            dur = from == 0 ? "0" + unitStrings[from] : "";
        } else {
            if (from < to) {
                // Splits off this level's part and recurses on the rest, with larger units written
                // first. E.g. 3,723,000 ms with to 2 gives "62" + unit 2 + "3" + unit 1 + "0" +
                // unit 0. At level to the whole remaining amount is printed, so 62 minutes are not
                // carried into hours.
                long t = millis / timeUnitFactors[from];
                dur = formatDuration(t, from + 1, to) + millis % timeUnitFactors[from]
                        + unitStrings[from];
            } else {
                dur = millis + unitStrings[from];
            }
        }
        return dur;

    }

    /**
     * 格式化跨越的时间
     *
     * @param fromMillis 开始时间戳
     * @param toMillis   结束时间戳
     * @param showUnits  显示到那个时间单位，超出范围时为2
     */
    public static String formatElapsed(long fromMillis, long toMillis, int showUnits) {
        if (unitStrings == null) {
            unitStrings = App.getInstance().getResources().getStringArray(R.array.unit_strs);
        }
        // An out-of-range level falls back to 2; the span is toMillis minus fromMillis.
        showUnits = (showUnits > unitStrings.length - 1 || showUnits < 0) ? 2 : showUnits;
        return formatDuration(toMillis - fromMillis, 0, showUnits);
    }

    /**
     * 格式化毫秒
     *
     * @param time      毫秒数
     * @param formatStr 格式化
     */
    public static String formatMillis(long time, String formatStr) {
        return formatDate(new Date(time), formatStr);
    }

    /**
     * 重新格式化
     *
     * @param dateStr    字符串日期
     * @param fromFormat 原始格式
     * @param toFormat   要转换成的格式
     */
    public static String reformatDate(String dateStr, String fromFormat, String toFormat) {
        return formatDate(parseDate(dateStr, fromFormat), toFormat);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String format) {
        // A fresh formatter per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(format, DateFormats.LOCALE).format(date);
    }

    /**
     * 消除时间中的时分秒毫秒
     */
    public static Calendar truncateToDay(Calendar c) {
        // Mutates and returns the same Calendar; the date fields and time zone are left as they
        // were.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 将字节中的秒时间戳转换成Calendar，并减去时区偏移
     *
     * @param timeStamp 当做秒时间戳
     */
    public static Calendar timestampToCalendar(byte[] timeStamp) {
        // The bytes are read as seconds. The zone offset at the current instant, not at the
        // decoded one, is subtracted, e.g. 28,800,000 ms for a UTC+8 zone.
        long time = ByteCodec.toLong(timeStamp);
        time *= 1000;
        Calendar calendar = Calendar.getInstance();
        time = time - calendar.getTimeZone().getOffset(nowMillis());
        calendar.setTimeInMillis(time);
        return calendar;

    }

    public static Date toDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set(year, month, ...) leaves milliseconds alone, so they are cleared first; month is
        // zero-based as in Calendar.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime();
    }

    public static Date parseDate(String source, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, DateFormats.LOCALE);
        try {
            return dateFormat.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int[] splitTime(int sec) {
        int res[] = new int[3];
        int min = sec / 60;
        // E.g. 3725 s gives {1, 2, 5} as hours, minutes, seconds; hours are not wrapped at 24.
        res[0] = min / 60;
        res[1] = min % 60;
        res[2] = sec % 60;
        return res;
    }

    /**
     * 按对应格式把字符串时间转换成毫秒
     *
     * @param dateStr   要转换的字符串时间
     * @param formatStr 对应格式
     */
    public static long parseMillis(String dateStr, String formatStr) {
        Date date = parseDate(dateStr, formatStr);
        // Throws NullPointerException when parseDate could not parse the string.
        return date.getTime();
    }

    public static String formatYearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Only the date part is formatted, so the time fields cleared below do not change the
        // result.
        calendar.add(Calendar.YEAR, -years);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    public static Date getToday() {
        return toStartOfDayDate(Calendar.getInstance());
    }

    /**
     * @param str yyyy-MM-dd HH:mm:ss
     * @return 当天零点
     */
    public static Date parseDayStart(String str) {
        Calendar today = Calendar.getInstance();
        // Null from an unparseable string makes setTime throw NullPointerException.
        today.setTime(parseDateTime(str));
        return toStartOfDayDate(today);
    }

    /**
     * @param timeStamp 毫秒时间
     * @return 当天零点
     */
    public static Date startOfDay(long timeStamp) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(timeStamp);
        return toStartOfDayDate(today);
    }

    public static Date getMonthStart() {
        return monthStartOf(System.currentTimeMillis());
    }

    public static Date parseDateTime(String str) {
        return parseDate(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Zeroes the time fields of the passed Calendar in place and returns it as a Date.
     */
    private static Date toStartOfDayDate(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

    /**
     * @param timeInMillis 毫秒时间
     * @return {yyyy, MM, dd}
     */
    public static int[] ymdOfMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return ymdOf(calendar);
    }

    public static int[] ymdOf(String dateStr,String format) {
        Date date = parseDate(dateStr,format);

        return ymdOf(date);
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long parseMillisDefault(String dateStr) {
        Date date = parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
        return date.getTime();
    }

    public static String formatDateTime(long timeInMills) {
        return formatDateTime(new Date(timeInMills));
    }

    public static int yearsBetween(String fromDateStr) {
        int[] from = DateTimeUtils.ymdOf(fromDateStr, "yyyy-MM-dd");
        int[] now = DateTimeUtils.ymdOf(Calendar.getInstance());
        // Counts whole months and divides by 12, so a partial year is dropped and the day of month
        // is ignored. E.g. month index 10 of year Y to month index 2 of year Y+3 is 28 months,
        // giving 2.
        return (now[0] * 12 + now[1] + 1 - (from[0] * 12 + from[1] + 1)) / 12;
    }

    public static Calendar calendarOf(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static long startOfDayMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        truncateToDay(calendar);
        return calendar.getTimeInMillis();
    }

    public static String formatElapsedSince(long timeInMillis) {
        return formatElapsed(timeInMillis, System.currentTimeMillis(), 2);
    }

    public static Date monthStartOf(long timeInMillis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        // Time fields go to zero and the day to 1, giving local midnight on the first of the
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static int[] ymdOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return ymdOf(calendar);
    }

    private static int[] ymdOf(Calendar calendar) {
        // MONTH is zero-based, so January is 0.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
