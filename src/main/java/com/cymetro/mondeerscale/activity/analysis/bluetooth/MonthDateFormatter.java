/*
 * Month-scale DateAxis: both header and footer print the date through formatMonth, and the unit
 * count between two dates comes from monthsBetween.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.activity.analysis.DateAxis;

import java.util.Date;

public class MonthDateFormatter extends DateAxis {

	@Override
	public String formatHeader(Date timestamp) {
		return formatMonth(timestamp);
	}

	@Override
	public String formatFooter(Date timestamp) {
		return formatMonth(timestamp);
	}

	@Override
	public int countUnits(Date min, Date max) {
		return monthsBetween(min, max);
	}

}
