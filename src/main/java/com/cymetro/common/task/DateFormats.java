/*
 * Converts between dates and text in two fixed patterns, and builds dates from the byte fields a
 * device sends. Each format or parse call creates a new SimpleDateFormat with the US locale, so
 * threads share no formatter and digits stay Western on any device. The many one-line methods are
 * other names that lead into format, parse and toDate.
 */
package com.cymetro.common.task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Stored dates are "yyyy-MM-dd" (day) and "yyyy-MM-dd HH:mm:ss" (time), always
 * written with one fixed locale so the text sorts and parses the same on every device. Device
 * dates come as bytes: year since 2000 and month 1-12.
 */
public class DateFormats {

    public static final Locale LOCALE = Locale.US;

    public static final Locale DEFAULT_LOCALE = LOCALE;

    private static final String DAY = "yyyy-MM-dd";

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String format) {
        return new SimpleDateFormat(format, LOCALE).format(date);
    }

    public static String formatDate(Date date, String format) {
        return format(date, format);
    }

    public static String formatDate(Date date) {
        return format(date, DAY);
    }

    public static String formatDefault(Date date) {
        return formatDate(date);
    }

    public static String formatMillis(long millis, String format) {
        return format(new Date(millis), format);
    }

    /**
     * Returns null when the text does not match the format.
     */
    public static Date parse(String text, String format) {
        try {
            // Parsing reads from the start of the text and may ignore characters left after a
            // match; text that fails at the start gives null.
            return new SimpleDateFormat(format, LOCALE).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseDate(String text, String format) {
        return parse(text, format);
    }

    public static Date parse(String day) {
        return parse(day, DAY);
    }

    public static Date parseDate(String day) {
        return parse(day);
    }

    public static Calendar parseCalendar(String text, String format) {
        Date date = parse(text, format);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date toDate(byte year, byte month, byte day, byte hour, byte minute, byte second) {
        Calendar calendar = Calendar.getInstance();
        // clear resets the milliseconds and every other field, so equal bytes give equal instants.
        calendar.clear();
        // Year byte 24 and month byte 3 become 2024 and Calendar month 2 (March), because Calendar
        // months count from 0. The lenient default lets a day of 0 roll back to the last day of
        // the previous month.
        calendar.set(year + 2000, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * Midnight of the given device date.
     */
    public static Calendar calendarOf(byte year, byte month, byte day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(year, month, day, (byte) 0, (byte) 0, (byte) 0));
        return calendar;
    }

    public static Calendar toCalendar(byte year, byte month, byte day) {
        return calendarOf(year, month, day);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across months and years: Jan 31 plus 1 day gives Feb 1, and
        // negative counts go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date now() {
        return new Date();
    }

    public static String today() {
        return formatDate(now());
    }

    public static String currentTime() {
        return format(now(), TIME);
    }
}
