/*
 * Captures the current local date and time once, at construction, together with a language code,
 * and serialises them as eight bytes.
 */
package com.cymetro.mondeerscale.model;

import java.util.Calendar;
import java.util.Locale;

public class TimeInfo {
	/**
	 * year is the year minus 2000 and month runs 1 to 12. weekday runs from Monday as 1 to
	 * Saturday as 6, with Sunday as 0.
	 */
	byte year, month, day, weekday, hour, minute, second, language;

	public TimeInfo() {
		Calendar c = Calendar.getInstance();
		year = (byte) (c.get(Calendar.YEAR) - 2000);
		month = (byte) (c.get(Calendar.MONTH) + 1);
		day = (byte) c.get(Calendar.DAY_OF_MONTH);
		weekday = (byte) toWeekday((c.get(Calendar.DAY_OF_WEEK)));
		hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		minute = (byte) c.get(Calendar.MINUTE);
		second = (byte) c.get(Calendar.SECOND);
		//获取工程的默认语言(英语或中文)
		if ("en".equals(Locale.getDefault().getLanguage())) {
			// English gives 0x02, and every other default language, Chinese included, gives 0x01.
			language = 0x02;
		} else {
			language = 0x01;
		}
	}

	private static int toWeekday(int weekday) {
		// Sunday and any other value map to 0
		switch (weekday) {
			case Calendar.MONDAY:
				return 1;
			case Calendar.TUESDAY:
				return 2;
			case Calendar.WEDNESDAY:
				return 3;
			case Calendar.THURSDAY:
				return 4;
			case Calendar.FRIDAY:
				return 5;
			case Calendar.SATURDAY:
				return 6;
			default:
				return 0;
		}
	}

	public static int getLength() {
		return 8;
	}

	/**
	 * Bytes keep field order, with language last at index 7.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[getLength()];
		int index = 0;
		bytes[index++] = year;
		bytes[index++] = month;
		bytes[index++] = day;
		bytes[index++] = weekday;
		bytes[index++] = hour;
		bytes[index++] = minute;
		bytes[index++] = second;
		bytes[index++] = language;
		return bytes;
	}
}
