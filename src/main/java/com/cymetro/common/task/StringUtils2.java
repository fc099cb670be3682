package com.cymetro.common.task;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils2 {

    /**
     * The current time as "MM-dd HH:mm".
     */
    public static String getShortDateTime() {
        return new SimpleDateFormat("MM-dd HH:mm", DateFormats.LOCALE).format(new Date());
    }

    /**
     * "yyyy-MM-dd" into {year, month, day}.
     */
    public static String[] splitDate(String date) {
        return date.trim().split("-");
    }

    public static String toTwoDigits(int value) {
        return String.format(DateFormats.LOCALE, "%02d", value);
    }
}
