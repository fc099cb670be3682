/*
 * Calendar and formatting helpers for the analysis charts. They count days and months from epoch
 * milliseconds using the default calendar and time zone, and they build value text from a number,
 * a decimal count and a unit suffix chosen by a code.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.util.WeightDisplay;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AnalysisUtil {

	public static int daysInMonth(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Counts calendar month boundaries and ignores the day, so Jan 31 to Feb 1 gives 1, and a max
	 * earlier than min gives a negative number.
	 */
	public static int monthsBetween(long min, long max) {
		Calendar c1 = new GregorianCalendar();
		c1.setTimeInMillis(min);
		Calendar c2 = new GregorianCalendar();
		c2.setTimeInMillis(max);
		return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
	}

	public static String formatValue(double weight, int decimal, String unit) {
		DecimalFormat format;
		// The # patterns drop trailing zeros, so 61.50 with decimal 2 prints 61.5; any other
		// decimal value uses the locale's default DecimalFormat pattern.
		switch (decimal) {
		case 0:
			format = new DecimalFormat("#");
			break;
		case 1:
			format = new DecimalFormat("#.#");
			break;
		case 2:
			format = new DecimalFormat("#.##");
			break;
		default:
			format = new DecimalFormat();
		}
		return format.format(weight) + unit;
	}

	public static String unitSuffix(int unit) {
		String suffix = "";
		switch (unit)
		{
		case 0:
			suffix = WeightDisplay.getUnitName();
			break;
		case 1:
			suffix = "%";
			break;
		case 2:
			suffix ="kcal";
			break;
		case 3:
			suffix ="";
			break;
		default:
			throw new IllegalArgumentException("unit is not a IllegalArgument");
		}
		return suffix;
	}
}
