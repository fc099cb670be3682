/*
 * Day-scale DateAxis: headers print the date as MM/dd, footers use PeriodSelector.DATE_TEMPLATE,
 * and the unit count between two dates comes from daysBetween.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.activity.analysis.DateAxis;
import com.cymetro.mondeerscale.activity.analysis.PeriodSelector;

import java.util.Date;

public class DayDateFormatter extends DateAxis {

    @Override
    public String formatHeader(Date timestamp) {
        return formatDay(timestamp, "MM/dd", false);
    }

    @Override
    public String formatFooter(Date timestamp) {
        return formatDay(timestamp, PeriodSelector.DATE_TEMPLATE, false);
    }

    @Override
    public int countUnits(Date min, Date max) {
        return daysBetween(min, max);
    }

}
