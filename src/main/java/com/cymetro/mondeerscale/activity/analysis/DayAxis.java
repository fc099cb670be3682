/*
 * Daily axis: headers show day and month in the order App.isDayMonthFormat selects, footers use
 * PeriodSelector.DATE_TEMPLATE, and units are whole 24-hour spans from daysBetween.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;

import java.util.Date;

class DayAxis extends DateAxis {
    @Override
    public String formatHeader(Date date) {
        if (App.isDayMonthFormat()) {
            return formatDay(date, "dd/MM", true);
        } else {
            return formatDay(date, "MM/dd", true);
        }
    }

    @Override
    public String formatFooter(Date date) {
        return formatDay(date, PeriodSelector.DATE_TEMPLATE, false);
    }

    @Override
    public int countUnits(Date startDate, Date endDate) {
        return daysBetween(startDate, endDate);
    }
}
