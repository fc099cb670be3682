/*
 * Monthly axis: header and footer both show the two-digit month from formatMonth, and units are
 * calendar-month differences from monthsBetween.
 */
package com.cymetro.mondeerscale.activity.analysis;

import java.util.Date;

class MonthAxis extends DateAxis {
    @Override
    public String formatHeader(Date date) {
        return formatMonth(date);
    }

    @Override
    public String formatFooter(Date date) {
        return formatMonth(date);
    }

    @Override
    public int countUnits(Date startDate, Date endDate) {
        return monthsBetween(startDate, endDate);
    }
}
